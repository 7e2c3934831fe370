package com.dalmeto.pdftodoc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalmeto.BusinessLayer.Item;
import com.dalmeto.BusinessLayer.NamesParser;
import com.dalmeto.BusinessLayer.NewsRowAdapter;
import com.dalmeto.pdftodoclite.R;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

/**
 * This screen lists the .doc files in the Download folder and lets the user open or delete one.
 */
public class FrmVisorArchivos extends Activity implements
		AdapterView.OnItemClickListener {
	
	File[] oafilListaArchivosConvertidos;
	private String vnstrXML = "<rss>";
	private String vnstrNombreArchivoSeleccionado = "";
	private String vnstrRutaDocumento = Environment.getExternalStorageDirectory().toString() + "/Download/";
	List<Item> arrayOfList;
	ListView listView;
	String[] vastrNombreArchivos;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visorarchivos);
		
		//Obtener el directorio de archivos convertidos
		File onfilArchivosConvertidos = new File(Environment.getExternalStorageDirectory().toString() + "/Download/");
		//Filtrar archivos que terminen en extensión .doc
	    oafilListaArchivosConvertidos = onfilArchivosConvertidos.listFiles(new FilenameFilter(){
	    	public boolean accept(File dir, String vnstrNombre){
	    		return vnstrNombre.endsWith(".doc");
	    	}
	    });
	    
	    //listFiles devuelve null si el directorio no existe o no se puede leer
	    if (oafilListaArchivosConvertidos == null){
	    	// listFiles returns null when the folder is missing or unreadable. An empty array lets
	    	// the length check run without a null test.
	    	oafilListaArchivosConvertidos = new File[0];
	    }
	    
	    //Volver al activity inicial si no hay archivos
	    if (oafilListaArchivosConvertidos.length <= 0){
	    	// finish() inside VistaPrincipal does not end onCreate, so return here: the list and
	    	// its progress dialog are not wanted on a finishing activity.
	    	VistaPrincipal();
	    	return;
	    }
	    //Insertar la lista con archivos en el vector
	    vastrNombreArchivos = new String[oafilListaArchivosConvertidos.length];
	    for(int i=0; i<oafilListaArchivosConvertidos.length;i++){
	    	vastrNombreArchivos[i] = oafilListaArchivosConvertidos[i].getName();
	    	File file = oafilListaArchivosConvertidos[i];
			// lastModified returns 0 for a file it cannot read, which shows the epoch date.
			Date lastModDate = new Date(file.lastModified());
			//Reemplazar cualquier carácter inválido en el nombre del archivo
			String vnstrNombreArchivo = oafilListaArchivosConvertidos[i].getName().replaceAll("&","_");
			//Crear el XML con todos los items para cargar el ListView
			vnstrXML += "<item><id>"+i+"</id><title>"+ TamanioArchivo(file.length()) +"</title><desc>"+ vnstrNombreArchivo +"</desc><pubDate>" + lastModDate.toString() + "</pubDate><link>RutaImg</link></item>";
	    }
	    vnstrXML += "</rss>";
	    listView = (ListView) findViewById(R.id.listview);

		listView.setOnItemClickListener(this);
	    new CargarListaSegundoPlano().execute(vnstrXML);
	}
	
	public String TamanioArchivo (Long pVnlnTamanioArchivo){
		String hrSize = null;
		
		// For 1536 bytes this gives 1.5 KB, shown as "1.50 KB". For 3145728 bytes it gives "3.00
		// MB". Exactly 1024 bytes shows as "1024.00 Bytes".
		double KyloBytes = pVnlnTamanioArchivo / 1024.0;
		double megabytes = KyloBytes / 1024;

		DecimalFormat dec = new DecimalFormat("0.00");

		//Obtener el tamaño en megas o kylos
		if(megabytes > 1){
			hrSize = dec.format(megabytes).concat(" MB");
		}else if (KyloBytes >1){
			hrSize = dec.format(KyloBytes).concat(" KB");
		}else{
			hrSize = dec.format(pVnlnTamanioArchivo).concat(" Bytes");
		}

		return hrSize;	
	}
	
	@Override
	public void onItemClick (AdapterView<?> parent, View view, int position, long id)
	{
		// The position indexes the file array directly, so the parsed list must keep the array
		// order; each item's id is its index i.
		vnstrNombreArchivoSeleccionado = oafilListaArchivosConvertidos[position].getName();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setMessage("Choose an option")
		       .setTitle("Option")
		       .setCancelable(false)
		       .setNegativeButton("Cancel",
		       new DialogInterface.OnClickListener() {

		           public void onClick(DialogInterface dialog, int id) {
		               dialog.cancel();
		           }
		       })
		       .setPositiveButton("Open",
		       new DialogInterface.OnClickListener() {

		           public void onClick(DialogInterface dialog, int id) {
		              //Llamar al método que abre el archivo
		        	   try
		        	   {
		        		   openDocument(vnstrNombreArchivoSeleccionado);
		        	   }catch(Exception e)
		        	   {
		        		   Log.d("Error", "Error al abrir el archivo: " + e.getMessage());
		        	   }
		           }
		       }).setNeutralButton("Delete",
		       		       new DialogInterface.OnClickListener() {

		           @Override
		           public void onClick(DialogInterface dialog, int which) {
						// 1. Instantiate an AlertDialog.Builder with its constructor
						AlertDialog.Builder builder = new AlertDialog.Builder(FrmVisorArchivos.this);

						// 2. Chain together various setter methods to set the dialog characteristics
						builder.setMessage("Are you sure you want to delete the selected file?")
								.setTitle("Warning")
						.setCancelable(false)
							       .setNegativeButton("Cancel",
							       new DialogInterface.OnClickListener() {

							           public void onClick(DialogInterface dialog, int id) {
							               dialog.cancel();
							           }
							       })
							       .setPositiveButton("Yes",
							       new DialogInterface.OnClickListener() {

							           public void onClick(DialogInterface dialog, int id) {
											try
											{
												// The path is rebuilt from vnstrRutaDocumento, which
												// must stay the same folder that onCreate lists, or
												// a different file is deleted.
												File file = new File(vnstrRutaDocumento + vnstrNombreArchivoSeleccionado);
												file.delete();
												// Starting a new viewer rebuilds the list from the
												// folder, so the deleted file no longer appears.
												Intent frmVisorArchivos = new Intent(FrmVisorArchivos.this, FrmVisorArchivos.class);
										    	startActivity(frmVisorArchivos);
											}catch(Exception e)
											{
												Log.e("Error", "Error al eliminar el archivo: " + e.getMessage());
											}
							           }
							       });

						// 3. Get the AlertDialog from create()
						AlertDialog alert = builder.create();
						alert.show();
		           }
		       });

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	
	class CargarListaSegundoPlano extends AsyncTask<String,Void,Void> {
		ProgressDialog pDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(FrmVisorArchivos.this);
    		pDialog.setMessage("Loading...");
    		pDialog.show();
        }
        @Override
		protected Void doInBackground(String... params) {
			NamesParser objXMLparser = new NamesParser();
            	// This runs off the UI thread. arrayOfList is read only in onPostExecute, which
            	// AsyncTask runs after this returns.
            	arrayOfList = objXMLparser.getData(params[0]);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			if ((pDialog != null) && pDialog.isShowing()) 
	        {
	            pDialog.dismiss();
	        }
			// A null or empty parse result closes the viewer instead of showing an empty list.
			if(arrayOfList != null && arrayOfList.size() !=0){
				
				setAdapterToListview();	
			}else{
				finish();
			}
			
		}
	}
	
	public void setAdapterToListview() {
		NewsRowAdapter objAdapter = new NewsRowAdapter(FrmVisorArchivos.this,
				R.layout.row, arrayOfList);
		listView.setAdapter(objAdapter);
		
	}
	
	public void openDocument(String nombre)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		File file = new File(vnstrRutaDocumento + nombre);
		
		String url = Uri.fromFile(file).toString();
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

		// This falls back to the Word type when the extension or its MIME type is unknown.
		if(extension.equalsIgnoreCase("") || mimetype == null)
		{
			intent.setDataAndType(Uri.fromFile(file), "application/msword");
		}
		else
		{
			intent.setDataAndType(Uri.fromFile(file), mimetype);
		}
		
		Intent viewDocumentIntent = Intent.createChooser(intent, "Choose an aplication:" );
		startActivity(viewDocumentIntent);
	}
	
	@Override
	//Invocar el activity principal
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    switch(keyCode)
	    {
	    case KeyEvent.KEYCODE_BACK:
	    	VistaPrincipal();
	        // super is not called, so the default back action is replaced by returning to the main
	        // screen.
	        return false;
	    }

	    return super.onKeyDown(keyCode, event);
	}
	
	//Método que invoca la vista principal
	private void VistaPrincipal(){
    	Intent frmPrincipal = new Intent(this, FrmPrincipal.class);
    	frmPrincipal.putExtra("SinRuta", "No hay ruta");
    	startActivity(frmPrincipal);
    	finish();
	}

}
