/*
 * Robolectric tests of FrmVisorArchivos, the list of converted .doc files in Download. The open
 * helper writes .doc files of given byte sizes plus one .pdf, starts the list the way
 * FrmPrincipal's button does and waits for the adapter that the activity sets after background
 * work. Tests check each row's formatted size, name and date, a row's open, cancel and delete
 * choices, and the returns to FrmPrincipal for an empty folder and for the back key.
 */
package com.dalmeto.pdftodoc;

import static com.dalmeto.pdftodoc.Helpers.dialog;
import static com.dalmeto.pdftodoc.Helpers.download;
import static com.dalmeto.pdftodoc.Helpers.started;
import static com.dalmeto.pdftodoc.Helpers.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmeto.pdftodoclite.R;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FrmVisorArchivosTest {
	/**
	 * Filled by the same listFiles order the app's rows are expected to follow; that order need
	 * not match creation order, so sizes are mapped back by file number.
	 */
	private File[] docs;

	/** Writes the files, then starts the viewer as FrmPrincipal's button starts it. */
	private Activity open(long... sizes) throws Exception {
		// Building FrmPrincipal first creates the Download folder the files go into.
		Activity principal = Robolectric.buildActivity(FrmPrincipal.class).setup().get();
		for (int i = 0; i < sizes.length; i++) {
			try (RandomAccessFile file = new RandomAccessFile(new File(download(), "doc " + i + ".doc"), "rw")) {
				// setLength gives a file of exactly this many bytes without writing any content.
				file.setLength(sizes[i]);
			}
		}
		// A file that is not a .doc, so it must stay out of the list.
		assertTrue(new File(download(), "original.pdf").createNewFile());
		docs = download().listFiles((dir, name) -> name.endsWith(".doc"));
		principal.findViewById(R.id.imbArchivosConvertidos).performClick();
		// started(principal) takes the intent the button queued, so the list starts as it does in
		// the app.
		Activity activity = Robolectric.buildActivity(FrmVisorArchivos.class, started(principal)).setup().get();
		ListView list = activity.findViewById(R.id.listview);
		// The adapter is set after background work, so the looper runs until it exists.
		waitFor(() -> list.getAdapter() != null);
		return activity;
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private void choose(Activity activity, int position, int button) {
		ListView list = activity.findViewById(R.id.listview);
		shadowOf(list).performItemClick(position);
		AlertDialog options = dialog("Choose an option");
		assertNotNull(options);
		options.getButton(button).performClick();
		// Idling runs what the chosen button posted before the caller checks the results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsTheDocFilesInFolderOrderWithSizeNameAndDate() throws Exception {
		ListView list = open(500, 1536, 3145728).findViewById(R.id.listview);
		assertEquals(3, list.getAdapter().getCount());
		String[] sizes = new String[3];
		for (int i = 0; i < 3; i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Stripping the non-digits from a name such as "doc 2.doc" gives 2, so each size text
			// lands at its file's index whatever the listing order.
			sizes[Integer.parseInt(docs[i].getName().replaceAll("\\D", ""))] = text(row, R.id.tvtitle);
			assertEquals(docs[i].getName(), text(row, R.id.tvdesc));
			assertEquals(new Date(docs[i].lastModified()).toString(), text(row, R.id.tvdate));
		}
		// 500 bytes stay in bytes, 1536 / 1024 gives 1.50 KB and 3145728 / 1048576 gives 3.00 MB,
		// each with two decimals.
		assertArrayEquals(new String[] { "500.00 Bytes", "1.50 KB", "3.00 MB" }, sizes);
	}

	@Test
	public void aRowOpensDeletesOrCancels() throws Exception {
		Activity activity = open(10, 20);

		choose(activity, 1, DialogInterface.BUTTON_POSITIVE);
		Intent chooser = started(activity);
		// Positive opens the file through a chooser that wraps a VIEW intent of type
		// application/msword on the file's uri.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(docs[1]), view.getData());
		assertEquals("application/msword", view.getType());

		choose(activity, 0, DialogInterface.BUTTON_NEGATIVE);
		// Negative leaves the file in place.
		assertTrue(docs[0].exists());

		choose(activity, 0, DialogInterface.BUTTON_NEUTRAL);
		// Neutral asks for confirmation; only its Yes deletes, and only the chosen row's file.
		dialog("Are you sure you want to delete the selected file?").getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(docs[0].exists());
		assertTrue(docs[1].exists());
		// After a deletion the list starts itself again to show the remaining files.
		assertEquals(FrmVisorArchivos.class.getName(), started(activity).getComponent().getClassName());
	}

	@Test
	public void anEmptyFolderAndTheBackKeyReturnToTheMainScreen() throws Exception {
		download().mkdirs();
		// Built with no intent on an empty Download folder, it shows no dialog and goes straight
		// back to FrmPrincipal.
		Activity empty = Robolectric.buildActivity(FrmVisorArchivos.class).setup().get();
		assertNull(ShadowDialog.getLatestDialog());
		Intent principal = started(empty);
		assertEquals(FrmPrincipal.class.getName(), principal.getComponent().getClassName());
		assertEquals("No hay ruta", principal.getStringExtra("SinRuta"));

		Activity activity = open(10);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		principal = started(activity);
		assertEquals(FrmPrincipal.class.getName(), principal.getComponent().getClassName());
		assertEquals("No hay ruta", principal.getStringExtra("SinRuta"));
		assertTrue(activity.isFinishing());
	}
}
