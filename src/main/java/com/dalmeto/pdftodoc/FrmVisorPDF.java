/*
 * Takes all viewing from PdfViewerActivity and only returns the left and right arrow drawables as
 * its previous-page and next-page images.
 */
package com.dalmeto.pdftodoc;

import com.dalmeto.pdftodoclite.R;

import net.sf.andpdf.pdfviewer.PdfViewerActivity;

public class FrmVisorPDF extends PdfViewerActivity {

	public int getPreviousPageImageResource() {
		return R.drawable.left_arrow;
	}

	public int getNextPageImageResource() {
		return R.drawable.right_arrow;
	}
}
