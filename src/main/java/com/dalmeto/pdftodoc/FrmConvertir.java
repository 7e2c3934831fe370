/*
 * Takes a PDF path from the launching intent and turns it into a .doc in the device's Download
 * folder. The path runs through three AsyncTasks that chain: an FTP upload stored under the device
 * ID, a SOAP conversion call, and an FTP download with a progress bar. Each task's onPostExecute
 * starts the next only when the boolean flag set by the previous background step is true. Any
 * failure goes through Error(), which shows a message whose OK returns to FrmPrincipal and
 * finishes this activity. The back key asks before leaving.
 */
package com.dalmeto.pdftodoc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dalmeto.BusinessLayer.Utils;
import com.dalmeto.DataLayer.ManejadorWebServices;
import com.dalmeto.pdftodoclite.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.ksoap2.serialization.SoapObject;

public class FrmConvertir extends Activity {
	ImageButton btnConvertir, btnVerPDF;
	/**
	 * Horizontal progress bar for the download, created by onCreateDialog(0) when
	 * DownloadFileAsync calls showDialog(0).
	 */
	ProgressDialog onpgd_ProgresoDescarga;
	public String vnstr_NombrePDFsnExtencion;
	private String vnstrServidorFTP = "files.example";
	private String vnstrUsuarioFTP = "FTP_USER";
	private String vnstrContraseniaFTP = "FTP_PASSWORD";
	private String vnstrServidorWEB = "files.example";
	private String vnstrUsuarioWEB = "FTP_USER";
	private String vnstrContraseniaWEB = "FTP_PASSWORD";
	/**
	 * Set on the background thread by subirArchivo and read on the UI thread by the upload task's
	 * onPostExecute and by the conversion task.
	 */
	private boolean vnbolSubidaSatisfactoria = false;
	private boolean vnbolBajadaSatisfactoria = false;
	/**
	 * The conversion result is shown by onPostExecute in this order: protected first, then
	 * success, otherwise the error path.
	 */
	private boolean vnbolPDFProtegido = false;
	private boolean vnbolConversionSatisfactoria = false;
	public String vnstrRutaPDF;
	/**
	 * The device ID names both remote files, <id>.pdf uploaded and <id>.doc downloaded, so runs
	 * from one device reuse the same remote names.
	 */
	public String vnstrIDMovil;
	/**
	 * Indeterminate dialog shown while the upload and the conversion run; it is cancelled by each
	 * hand-off and by Error().
	 */
	ProgressDialog onpgd_EstatusArchivo;
	Button barra;
	int progress;
	private int vnint_ProgresoDescarga = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_convertir);

		// Filled by FrmPrincipal with the decoded path of the PDF it was opened with.
		vnstrRutaPDF = getIntent().getStringExtra("RutaPDF");
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the READ_PHONE_STATE permission.
		vnstrIDMovil = telephonyManager.getDeviceId();

		btnConvertir = (ImageButton) findViewById(R.id.imbConvertir);
		btnConvertir.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The connection is checked before the wait dialog appears, so no dialog is left
				// open when the device is offline.
				if (!VerificarConexion()) {
					return;
				}
				onpgd_EstatusArchivo = ProgressDialog.show(FrmConvertir.this,
						"", "Please wait...", false);
				onpgd_EstatusArchivo.setCancelable(false);
				if (vnstrRutaPDF != "" && vnstrRutaPDF != null) {
					File f = new File(vnstrRutaPDF);
					vnstr_NombrePDFsnExtencion = f.getName();
					// Drops the last four characters, assuming a ".pdf" suffix: "report.pdf"
					// becomes "report".
					vnstr_NombrePDFsnExtencion = vnstr_NombrePDFsnExtencion
							.substring(0, vnstr_NombrePDFsnExtencion.length() - 4);
					// Size in whole KiB by integer division: 512000 bytes gives 500 and is
					// allowed, while 513024 bytes gives 501 and shows the limit dialog.
					if ((f.length() / 1024) > 500) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								FrmConvertir.this);
						builder.setMessage(
								"For files larger than 500Kb you must buy PDFtoDoc.")
								.setTitle("Sorry")
								.setCancelable(false)
								.setNeutralButton(
										"OK",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int id) {
												VistaPrincipal();
											}
										});
						AlertDialog alert = builder.create();
						alert.show();
						return;
					}
					Log.i("FTP", "Subiendo Archivo. " + vnstrRutaPDF);
					// Cleared first so that a success flag left by an earlier run cannot start the
					// conversion.
					vnbolSubidaSatisfactoria = false;
					new SubirArchivoSegundoPlano().execute("");
				} else {
					Log.i("Archivo", "No hay archivo para subir.");
				}
			}
		});

		btnVerPDF = (ImageButton) findViewById(R.id.ibtVerPdf);
		btnVerPDF.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (vnstrRutaPDF != "" && vnstrRutaPDF != null) {
					Log.i("FTP", "Visualizar PDF. " + vnstrRutaPDF);
					try {
						Intent frmVisorPDF = new Intent(FrmConvertir.this,
								FrmVisorPDF.class);
						frmVisorPDF.putExtra("net.sf.andpdf.extra.PDFFILENAME",
								vnstrRutaPDF);
						startActivity(frmVisorPDF);
					} catch (Exception e) {
						e.printStackTrace();
						Log.i("Archivo", "Error al leer el archivo PDF.");
					}
				} else {
					Log.i("Archivo", "No hay archivo para visualizar.");
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.frm_convertir, menu);
		return true;
	}

	// subir archivo
	@SuppressWarnings("resource")
	private class SubirArchivoSegundoPlano extends AsyncTask<Object, Object, Void> {

		@Override
		protected Void doInBackground(Object... params) {
			try {
				subirArchivo();
			} catch (Exception e) {
				Log.i("ERROR", e.getMessage());
				Error();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void success) {
			if (vnbolSubidaSatisfactoria) {
				onpgd_EstatusArchivo.cancel();
				onpgd_EstatusArchivo = ProgressDialog.show(FrmConvertir.this,
						"", "Prossesing...", false);
				Log.i("Webservice", "Convirtiendo.");
				new ConvertirArchivoSegundoPlano().execute("");
			}
		}
	}

	/**
	 * Connects, logs in, changes to /Files, switches to binary mode so the PDF bytes are not
	 * altered by ASCII line-ending conversion, and enters passive mode so the client opens the
	 * data connection before storing the file. Exceptions are caught here and sent to Error(), so
	 * the throws clause does not fire in practice.
	 */
	public void subirArchivo() throws SocketException, UnknownHostException,
			IOException {
		try {
			FTPClient ftpClient = new FTPClient();
			ftpClient.connect(InetAddress.getByName(vnstrServidorFTP));
			ftpClient.login(vnstrUsuarioFTP, vnstrContraseniaFTP);
			ftpClient.changeWorkingDirectory("/Files");
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);

			BufferedInputStream buffIn;

			buffIn = new BufferedInputStream(new FileInputStream(vnstrRutaPDF));
			ftpClient.enterLocalPassiveMode();
			// storeFile returns false when the server refuses the file; the result is checked only
			// after the stream and the session are closed.
			boolean vnbolGuardado = ftpClient.storeFile(vnstrIDMovil + ".pdf", buffIn);
			buffIn.close();
			ftpClient.logout();
			ftpClient.disconnect();
			// The throw lands in the catch below, so a refused upload also ends in Error() with
			// the success flag still false.
			if (!vnbolGuardado) {
				throw new IOException("El servidor no guard\u00f3 el archivo.");
			}
			Log.i("FTP", "Archivo subido satisfact\u00f3riamente.");

			vnbolSubidaSatisfactoria = true;

		} catch (Exception e) {
			Log.i("FTP", "Error al subir el archivo " + e.getMessage());
			Error();
		}
	}

	// Tomar archivo procesado
	private class ConvertirArchivoSegundoPlano extends AsyncTask<Object, Object, Void> {

		/**
		 * Calls IOSConvertirArchivo with the device ID, which matches the uploaded file's name.
		 * Property 0 of the response is read as a status: text containing "protegido" or
		 * "protected" marks the PDF as protected, a trimmed "0" means success, and anything else,
		 * or a null or empty response, is an error. Only flags are set here; the UI reacts in
		 * onPostExecute.
		 */
		@SuppressWarnings("null")
		@Override
		protected Void doInBackground(Object... params) {
			if (vnbolSubidaSatisfactoria) { // Si ya se subió el archivo
				ManejadorWebServices onmsnManejadorWebServices = new ManejadorWebServices();
				SoapObject vnhst_Resultado;
				vnhst_Resultado = onmsnManejadorWebServices.Listar(
						"IOSConvertirArchivo", new String[] { "vnstrPDFOrigen" },
						new Object[] { vnstrIDMovil });
				if ((vnhst_Resultado != null)
						&& (vnhst_Resultado.getPropertyCount() > 0)) {

					// Verificar si el pdf está protegido contra edición

					String vnPDFProtegido = "protegido";
					String vnPDFProtegido2 = "protected";
					if (vnhst_Resultado.getProperty(0).toString().contains(vnPDFProtegido)
							|| vnhst_Resultado.getProperty(0).toString().contains(vnPDFProtegido2)) {
						Log.i("WebService: ",
								"PDF Protegido:"
										+ vnhst_Resultado.getProperty(0).toString());
						vnbolPDFProtegido = true;
					} else if (vnhst_Resultado.getProperty(0).toString().trim()
							.equals("0")) {
						Log.i("WebService: ",
								"Resultado: "
										+ vnhst_Resultado.getProperty(0)
												.toString());
						for (int i = 0; i < vnhst_Resultado.getPropertyCount(); i++) {
							Log.i("WebService:",
									"Si hay Resultado: "
											+ vnhst_Resultado.getProperty(i)
													.toString());
						}

						try {
							// Pauses 4 seconds before flagging success, so the download starts
							// only after this delay.
							Thread.sleep(4000);
							vnbolConversionSatisfactoria = true;
						} catch (InterruptedException e) {
							e.printStackTrace();
							Error();
						}

					} else {
						Log.i("WebService: ",
								"Error al convertir el documento: "
										+ vnhst_Resultado.getProperty(0)
												.toString());
					}
				} else {
					Log.i("WebService: ", "No hubo resultados de la consulta");
				}
			} else {
				Log.i("FTP", "No se pudo realizar la operación");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void success) {
			if (vnbolPDFProtegido) {
				onpgd_EstatusArchivo.cancel();
				MensajeSimple("Warning", "PDF is protected!");
			} else if (vnbolConversionSatisfactoria) {
				// Descargar el archivo
				onpgd_EstatusArchivo.cancel();
				new DownloadFileAsync().execute("");
			} else {
				// Covers an error status, an empty or null response, and an interrupted wait:
				// Error() cancels the wait dialog and offers a way back.
				Error();
			}
		}
	}

	// BAJAR EL ARCHIVO
	class DownloadFileAsync extends AsyncTask<String, String, String> {
		/**
		 * showDialog(0) goes through onCreateDialog, which builds and shows the progress bar
		 * before doInBackground starts.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(0);
		}

		@Override
		protected String doInBackground(String... aurl) {
			File onfilDoc = null;
			try {
				FTPClient ftpClient = new FTPClient();
				ftpClient.connect(InetAddress.getByName(vnstrServidorFTP));
				ftpClient.login(vnstrUsuarioFTP, vnstrContraseniaFTP);
				ftpClient.changeWorkingDirectory("/Files");
				ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
				// Para obtener el nombre del documento .doc
				File onfilPDF = new File(vnstrRutaPDF);// Nombre del pdf
				// The local name comes from the PDF name: "report.pdf" becomes "report.doc",
				// written to the Download folder under external storage. The remote name is always
				// <device ID>.doc.
				String vnstrNombreDoc = onfilPDF.getName().substring(0,
						onfilPDF.getName().length() - 4); // Quitar el .pdf
				vnstrNombreDoc += ".doc"; // Concatenar la extencion
				// Opening the FileOutputStream creates or empties the local file before any byte
				// arrives. onfilDoc is set just after, so a failure from here on deletes the
				// partial file in the catch.
				OutputStream buffOut = new BufferedOutputStream(
						new FileOutputStream(Environment
								.getExternalStorageDirectory().toString()
								+ "/Download/" + vnstrNombreDoc));
				onfilDoc = new File(Environment.getExternalStorageDirectory()
						.toString() + "/Download/" + vnstrNombreDoc);

				ftpClient.enterLocalPassiveMode();

				// The listing is read only to find the remote size. If <id>.doc is not listed, the
				// size stays 0 and no progress is published, but the download still runs.
				FTPFile[] files = ftpClient.listFiles();
				long vnlonTamanio = 0;
				for (FTPFile file : files) {
					Log.i("Nombre: ", file.getName());
					if (file.getName().equals(vnstrIDMovil + ".doc")) {
						vnlonTamanio = file.getSize();
						break;
					}

				}

				InputStream in = ftpClient.retrieveFileStream(vnstrIDMovil
						+ ".doc");
				byte data[] = new byte[1024];
				long total = 0;
				int count;
				while ((count = in.read(data)) > 0) {
					total += count;
					if (vnlonTamanio > 0) { // Sin tamaño no hay progreso
						// publishing the progress....
						publishProgress("" + (int) ((total * 100) / vnlonTamanio));
						Log.i("Pogreso", "" + (int) ((total * 100) / vnlonTamanio));
						vnint_ProgresoDescarga = (int) ((total * 100) / vnlonTamanio);
					}
					buffOut.write(data, 0, count);
				}

				buffOut.close();
				in.close();
				// After the stream from retrieveFileStream is closed, completePendingCommand reads
				// the server's end-of-transfer reply before logout is sent.
				ftpClient.completePendingCommand();
				ftpClient.logout();
				ftpClient.disconnect();

				Log.i("FTP", "Archivo bajado satisfact\u00f3riamente.");

				vnbolBajadaSatisfactoria = true;

			} catch (Exception e) {
				Log.d("ftp", e.getMessage());
				// Removes the partial .doc so a failed download leaves no truncated file.
				if (onfilDoc != null) {
					onfilDoc.delete(); // Borrar el archivo incompleto
				}
				Error();
			}
			return null;
		}

		/**
		 * Runs on the UI thread with the percent string published by doInBackground.
		 */
		protected void onProgressUpdate(String... progress) {
			Log.d("ftp", progress[0]);
			onpgd_ProgresoDescarga.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String unused) {
			// The progress bar is dismissed whether or not the download worked. On failure Error()
			// has already shown its message.
			onpgd_ProgresoDescarga.dismiss();

			if (vnbolBajadaSatisfactoria) {
				Toast.makeText(FrmConvertir.this,
						"File successfully converted!", Toast.LENGTH_SHORT)
						.show();
				Intent frmVisorArchivos = new Intent(FrmConvertir.this,
						FrmVisorArchivos.class);

				startActivity(frmVisorArchivos);
			}
		}
	}

	/**
	 * The back key asks for confirmation, and super is not called for it, so back alone does not
	 * close the activity. Only "Yes" leaves, through VistaPrincipal.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			AlertDialog.Builder builder = new AlertDialog.Builder(
					FrmConvertir.this);
			builder.setMessage("Are you sure you want to cacell all process?")
					.setTitle("Warning").setCancelable(false)
					.setNegativeButton("No", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							}).setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									VistaPrincipal();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns false and shows a warning when Utils reports no network. Otherwise it returns true
	 * without showing anything.
	 */
	private boolean VerificarConexion() {
		if (!Utils.isNetworkAvailable(FrmConvertir.this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					FrmConvertir.this);
			builder.setMessage("No internet connection detected!")
					.setTitle("Warning")
					.setCancelable(false)
					.setNeutralButton("OK", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
			return false;
		}
		return true;
	}

	/**
	 * Background tasks call this, so the dialogs are handled through runOnUiThread. It cancels the
	 * wait dialog and shows a message whose OK returns to the main view.
	 */
	private void Error() {
		// Puede llamarse desde un hilo en segundo plano
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onpgd_EstatusArchivo.cancel();
				MensajeSimple("Error", "Try again latter!");
			}
		});
	}

	private void VistaPrincipal() {
		Intent frmPrincipal = new Intent(FrmConvertir.this, FrmPrincipal.class);
		// The SinRuta extra tells FrmPrincipal not to forward the PDF to this activity again.
		// finish() removes this activity from the back stack.
		frmPrincipal.putExtra("SinRuta", "No hay ruta");
		startActivity(frmPrincipal);
		finish();
	}

	private void MensajeSimple(String Titulo, String Mensaje) {
		AlertDialog.Builder builder = new AlertDialog.Builder(FrmConvertir.this);
		builder.setMessage(Mensaje)
				.setTitle(Titulo)
				.setCancelable(false)
				.setNeutralButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						VistaPrincipal();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Id 0 is the only dialog. It is shown here as well as being returned.
	 */
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0: // we set this to 0
			onpgd_ProgresoDescarga = new ProgressDialog(this);
			onpgd_ProgresoDescarga
					.setMessage("Finishing process...");
			onpgd_ProgresoDescarga.setIndeterminate(false);
			onpgd_ProgresoDescarga.setMax(100);
			onpgd_ProgresoDescarga.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			onpgd_ProgresoDescarga.setCancelable(false);
			onpgd_ProgresoDescarga.show();
			return onpgd_ProgresoDescarga;
		default:
			return null;
		}
	}
}
