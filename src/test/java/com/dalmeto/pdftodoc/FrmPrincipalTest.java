/*
 * Robolectric tests of FrmPrincipal: it creates the Download folder on start, opens the
 * converted-files list only when that folder holds files, hands only a .pdf opened with the app to
 * FrmConvertir, starts nothing for the return intent carrying the SinRuta extra, and asks before
 * exiting on the back key.
 */
package com.dalmeto.pdftodoc;

import static com.dalmeto.pdftodoc.Helpers.dialog;
import static com.dalmeto.pdftodoc.Helpers.download;
import static com.dalmeto.pdftodoc.Helpers.openWith;
import static com.dalmeto.pdftodoc.Helpers.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.dalmeto.pdftodoclite.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrmPrincipalTest {

	@Test
	public void startCreatesDownloadAndOpensConvertedFilesOnlyWhenThereAreSome() throws Exception {
		Activity activity = Robolectric.buildActivity(FrmPrincipal.class).setup().get();
		assertTrue(download().isDirectory());

		activity.findViewById(R.id.imbArchivosConvertidos).performClick();
		// Dismissed so the next lookup cannot match this dialog again; the folder is then removed
		// to show that a missing folder gets the same answer.
		dialog("There aren't converted files yet").dismiss();
		assertTrue(download().delete());
		activity.findViewById(R.id.imbArchivosConvertidos).performClick();
		assertNotNull(dialog("There aren't converted files yet"));
		// started returns null when the button queued no activity.
		assertNull(started(activity));

		assertTrue(download().mkdir());

		// An empty .doc file is enough to count as a converted file.
		assertTrue(new File(download(), "Informe.doc").createNewFile());
		activity.findViewById(R.id.imbArchivosConvertidos).performClick();
		assertEquals(FrmVisorArchivos.class.getName(), started(activity).getComponent().getClassName());
	}

	@Test
	public void openingAFileStartsConversionOnlyForAPdf() throws Exception {
		Activity activity = openWith(new File(download(), "Mi informe.pdf"));
		Intent convertir = started(activity);
		assertEquals(FrmConvertir.class.getName(), convertir.getComponent().getClassName());
		// The full path travels in the RutaPDF extra, spaces included.
		assertEquals(new File(download(), "Mi informe.pdf").getPath(), convertir.getStringExtra("RutaPDF"));

		activity = openWith(new File(download(), "notas.txt"));
		assertNull(started(activity));
		assertNotNull(dialog("You must download file first and then open with this applicaion."));

		// SinRuta is the extra FrmConvertir and FrmVisorArchivos send when they return; even with
		// a PDF uri this intent must start nothing.
		Intent back = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(download(), "Mi informe.pdf")))
				.putExtra("SinRuta", "No hay ruta");
		assertNull(started(Robolectric.buildActivity(FrmPrincipal.class, back).setup().get()));
	}

	@Test
	public void backKeyAsksToExit() {
		Activity activity = Robolectric.buildActivity(FrmPrincipal.class).setup().get();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNotNull(dialog("Are you sure you want to exit?"));
	}
}
