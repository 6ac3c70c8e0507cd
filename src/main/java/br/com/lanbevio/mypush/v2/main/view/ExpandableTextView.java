package br.com.lanbevio.mypush.v2.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;

/**
 * Holds the feed text (its child R.id.expandable_text) collapsed to a few lines; a tap expands or
 * collapses it. The state is kept per list position, so a reused row shows its own item's state.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    private static final int COLLAPSED_LINES = 5;
    private static final SparseBooleanArray expandedPositions = new SparseBooleanArray();
    private TextView textView;
    private int position;

    public ExpandableTextView(Context context) {
        super(context);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        textView = (TextView) findViewById(R.id.expandable_text);
        setOnClickListener(this);
        textView.setOnClickListener(this);
    }

    public void setConvertText(int position, String text) {
        this.position = position;
        textView.setText(text);
        applyState();
    }

    @Override
    public void onClick(View v) {
        expandedPositions.put(position, !expandedPositions.get(position));
        applyState();
    }

    private void applyState() {
        textView.setMaxLines(expandedPositions.get(position) ? Integer.MAX_VALUE : COLLAPSED_LINES);
    }
}
