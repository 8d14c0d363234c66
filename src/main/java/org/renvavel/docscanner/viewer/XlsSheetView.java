/*
 * The body of one sheet tab of the spreadsheet viewer: the sheet's cells as a grid of bordered
 * text cells, row by row, that scrolls both ways. Merged and empty cells show as empty.
 */
package org.renvavel.docscanner.viewer;

import android.content.Context;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import jxl.Sheet;

import org.renvavel.docscanner.R;

public class XlsSheetView extends ScrollView {

    private final TableLayout table;

    public XlsSheetView(Context context) {
        super(context);
        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(context);
        table = new TableLayout(context);
        horizontalScrollView.addView(table);
        addView(horizontalScrollView);
    }

    public void setSheet(Sheet sheet) {
        table.removeAllViews();
        int padding = (int) (6 * getResources().getDisplayMetrics().density);
        for (int row = 0; row < sheet.getRows(); row++) {
            TableRow tableRow = new TableRow(getContext());
            for (int column = 0; column < sheet.getColumns(); column++) {
                TextView cell = new TextView(getContext());
                cell.setText(sheet.getCell(column, row).getContents());
                cell.setBackgroundResource(R.drawable.xls_cell_background);
                cell.setPadding(padding, padding, padding, padding);
                cell.setGravity(Gravity.CENTER_VERTICAL);
                tableRow.addView(cell);
            }
            table.addView(tableRow);
        }
    }
}
