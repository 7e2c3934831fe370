/*
 * Entry screen: makes sure the Download folder under external storage exists, then checks whether
 * the app was opened with a data URI. If the decoded path ends in ".pdf" and no SinRuta extra is
 * present, it starts FrmConvertir with that path. A button opens FrmVisorArchivos, but only when
 * at least one .doc file is in the folder. The back key asks before sending the user home and
 * ending the process.
 */
package com.dalmeto.pdftodoc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;

import com.dalmeto.pdftodoclite.R;

import java.io.File;
import java.io.FilenameFilter;

public class FrmPrincipal extends Activity {
	
	public String vnstrRutaPDF = "";
	

	ImageButton img_Boton;
	
	String [] vastr_ListaArchivosDoc;
	
	/**
	 * Computed when the activity object is constructed, from the external storage directory.
	 */
	private String vnstrRutaArchivosConvertidos = Environment.getExternalStorageDirectory().toString() + "/Download/";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_principal);
		
		// If the folder cannot be made, the button gets no listener and the incoming PDF is
		// ignored.
		if (!CrearCarpetaLocal())
		{    
			MostrarMensaje("Error", "Local file coouln`t be created.");
		}else{
			addListenerOnButton();
			String vnstrVieneOtro = "";
			try{
				// getStringExtra returns null when the extra is absent, which the check below also
				// accepts.
				vnstrVieneOtro = getIntent().getStringExtra("SinRuta");
			}catch(Exception e){
				e.printStackTrace();
			}
			Uri vnuriRutaPDF = getIntent().getData();
			if (vnuriRutaPDF!=null){
				vnstrRutaPDF = vnuriRutaPDF.getEncodedPath();
				// Undoes percent-encoding: "/sdcard/my%20file.pdf" becomes "/sdcard/my file.pdf".
				vnstrRutaPDF = Uri.decode(vnstrRutaPDF);
				Log.i("Archivo: ", "Ruta del archivo PDF: " + vnstrRutaPDF);
				// endsWith is case-sensitive, so a path ending in ".PDF" gets the warning.
				if(vnstrRutaPDF == null || !vnstrRutaPDF.endsWith(".pdf"))
				{
					MostrarMensaje("Warning", "You must download file first and then open with this applicaion.");
				}
				else {
					// A SinRuta value, as set by FrmConvertir's return to this screen, stops the
					// PDF from being forwarded again.
					if (vnstrVieneOtro == "" || vnstrVieneOtro == null){
						Intent frmConvertir = new Intent(FrmPrincipal.this, FrmConvertir.class);
						frmConvertir.putExtra("RutaPDF", vnstrRutaPDF);
						startActivity(frmConvertir);
					}else{
						//Viene de otro formulario
						Log.i("VISTA: ", "Viene de otro formulario: " + vnstrVieneOtro);
					}
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.frm_principal, menu);
		return true;
	}
	
	   @Override
	   protected void onRestart() {
	       super.onRestart();
	   }
	   
	   /**
	    * Returns true when the path already exists or mkdirs creates it. Returns false when mkdirs
	    * fails or throws.
	    */
	   private Boolean CrearCarpetaLocal()
	   {
	       File vnfilArchivosConvertidos = new File (vnstrRutaArchivosConvertidos);
	       
	       if(vnfilArchivosConvertidos.exists() || vnfilArchivosConvertidos.isDirectory()){
	           
	       }else{
	           try
	           {
	        	   if (!vnfilArchivosConvertidos.mkdirs()) {
	        		   return false;
	        	   }
	           }
	           catch(Exception e){  
	               Log.d("CrearDirectorio", "No se pudo crear: " + e.toString());
	               return false;
	           }
	       }
	       
	       return true;
	   }
	   
	   public void addListenerOnButton() {
		   
		   img_Boton = (ImageButton) findViewById(R.id.imbArchivosConvertidos);
		   
		   img_Boton.setOnClickListener(new View.OnClickListener() {
		 
		
			@Override
			public void onClick(View arg0) {
				File onfilArchivosConvertidos = new File (vnstrRutaArchivosConvertidos);
				
				// listFiles returns null when the path is not a directory or cannot be read, so
				// the check below covers both null and empty.
				File [] oafilListaArchivosConvertidos = onfilArchivosConvertidos.listFiles(new FilenameFilter() 
				{
					public boolean accept(File dir, String vnstrNombre) 
					{
						// Only names ending in ".doc" count, matched case-sensitively.
						return vnstrNombre.endsWith(".doc");
					}
				});

			if (oafilListaArchivosConvertidos != null && oafilListaArchivosConvertidos.length > 0)
			   {
				   Intent frmVisorArchivos = new Intent(FrmPrincipal.this, FrmVisorArchivos.class);
				   startActivity(frmVisorArchivos);
			   }
			   else
			   {
				   MostrarMensaje("Warning", "There aren't converted files yet");
			   }
			}
		   });
		 
	}
	   
	   private void MostrarMensaje(String Titulo, String Mensaje)
	    {
	    	
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setMessage(Mensaje)
	    		   .setTitle(Titulo)
	    		   .setCancelable(false)
	    		   .setNeutralButton("OK",new DialogInterface.OnClickListener() {
	    	           public void onClick(DialogInterface dialog, int id) {
	    	                dialog.cancel();
	    	           }
	    	       });
	    	AlertDialog alert = builder.create();
	    	alert.show();
	    }
	   
	   /**
	    * Back asks for confirmation, and super is not called for it. "Yes" starts the home screen
	    * and then kills this app's process, ending all its activities and any running transfers.
	    */
	   public boolean onKeyDown(int keyCode, KeyEvent event) {
		    switch (keyCode) {
		    case KeyEvent.KEYCODE_BACK:
		    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    	builder.setMessage("Are you sure you want to exit?")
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
		    		                Intent i = new Intent();
		    		                i.setAction(Intent.ACTION_MAIN);
		    		                i.addCategory(Intent.CATEGORY_HOME);
		    		                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    		                startActivity(i);
		    		                android.os.Process.killProcess(android.os.Process.myPid());
		    		           }
		    		       });
		    	AlertDialog alert = builder.create();
		    	alert.show();
		    return false;
		    }
		    return super.onKeyDown(keyCode, event);
	   }	
}
