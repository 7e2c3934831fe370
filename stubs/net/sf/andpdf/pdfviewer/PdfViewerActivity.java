// Stand-in for the Android PDF Viewer library's PdfViewerActivity (no registry serves it): a plain
// viewer that renders the current page of the file named by the extra with Apache PDFBox, with
// previous and next page buttons whose images the subclass gives.
package net.sf.andpdf.pdfviewer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

public abstract class PdfViewerActivity extends Activity {
	public static final String EXTRA_PDFFILENAME = "net.sf.andpdf.extra.PDFFILENAME";

	private File file;
	private int page;
	private int pageCount;
	private ImageView image;

	public abstract int getPreviousPageImageResource();

	public abstract int getNextPageImageResource();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		file = new File(getIntent().getStringExtra(EXTRA_PDFFILENAME));
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout buttons = new LinearLayout(this);
		buttons.addView(pageButton(getPreviousPageImageResource(), -1));
		buttons.addView(pageButton(getNextPageImageResource(), 1));
		layout.addView(buttons);
		image = new ImageView(this);
		layout.addView(image);
		setContentView(layout);
		showPage(0);
	}

	private ImageButton pageButton(int imageResource, final int step) {
		ImageButton button = new ImageButton(this);
		button.setImageResource(imageResource);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (page + step >= 0 && page + step < pageCount) {
					showPage(page + step);
				}
			}
		});
		return button;
	}

	private void showPage(int index) {
		try (PDDocument document = Loader.loadPDF(file)) {
			pageCount = document.getNumberOfPages();
			BufferedImage rendered = new PDFRenderer(document).renderImageWithDPI(index, 72);
			int width = rendered.getWidth(), height = rendered.getHeight();
			int[] pixels = rendered.getRGB(0, 0, width, height, null, 0, width);
			image.setImageBitmap(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
			page = index;
		} catch (IOException e) {
			Log.e("PdfViewerActivity", "Cannot show " + file + ": " + e.getMessage());
		}
	}
}
