/*
 * Replacement for SwipeToDismissUndoList's SwipeDismissList (de.timroes.swipetodismiss): swiping a
 * row of the list sideways past half its width dismisses it through the callback; the Undoable it
 * returns is offered in an undo bar at the bottom of the list. Undo calls undo(); the bar timing
 * out, the next dismiss (SINGLE_UNDO: one undo at a time) or discardUndo() calls discard().
 */
package de.timroes.swipetodismiss;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SwipeDismissList implements View.OnTouchListener {

    private static final int UNDO_TIMEOUT_MS = 5000;

    private final AbsListView listView;
    private final OnDismissCallback callback;
    private Undoable pendingUndo;
    private final Handler handler = new Handler();
    private final PopupWindow undoPopup;
    private final TextView undoText;
    private final int slop;
    private boolean requireTouchBeforeDismiss = true;
    private boolean timedOut;
    private float downX;
    private int downPosition = AbsListView.INVALID_POSITION;
    private View downView;
    private boolean swiping;

    private final Runnable hideUndo = new Runnable() {
        @Override
        public void run() {
            timedOut = true;
            if (!requireTouchBeforeDismiss) {
                discardUndo();
            }
        }
    };

    public SwipeDismissList(AbsListView listView, OnDismissCallback callback, UndoMode mode) {
        this.listView = listView;
        this.callback = callback;
        Context context = listView.getContext();
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(0xEE333333);
        undoText = new TextView(context);
        undoText.setTextColor(0xFFFFFFFF);
        undoText.setGravity(Gravity.CENTER_VERTICAL);
        bar.addView(undoText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        Button undoButton = new Button(context);
        undoButton.setText("Desfazer");
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                undo();
            }
        });
        bar.addView(undoButton);
        undoPopup = new PopupWindow(bar, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        listView.setOnTouchListener(this);
    }

    public void setRequireTouchBeforeDismiss(boolean require) {
        requireTouchBeforeDismiss = require;
    }

    /** Discards every pending undo and hides the undo bar. */
    public void discardUndo() {
        handler.removeCallbacks(hideUndo);
        if (pendingUndo != null) {
            pendingUndo.discard();
            pendingUndo = null;
        }
        undoPopup.dismiss();
    }

    private void undo() {
        handler.removeCallbacks(hideUndo);
        if (pendingUndo != null) {
            pendingUndo.undo();
            pendingUndo = null;
        }
        undoPopup.dismiss();
    }

    private void dismiss(int position) {
        Undoable undoable = callback.onDismiss(listView, position);
        if (undoable == null) {
            return;
        }
        discardUndo();
        pendingUndo = undoable;
        undoText.setText(undoable.getTitle());
        if (!undoPopup.isShowing() && listView.getWindowToken() != null) {
            undoPopup.showAtLocation(listView, Gravity.BOTTOM, 0, 0);
        }
        timedOut = false;
        handler.removeCallbacks(hideUndo);
        handler.postDelayed(hideUndo, UNDO_TIMEOUT_MS);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (timedOut && requireTouchBeforeDismiss && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            discardUndo();
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downPosition = listView.pointToPosition((int) event.getX(), (int) event.getY());
                downView = downPosition == AbsListView.INVALID_POSITION ? null
                        : listView.getChildAt(downPosition - listView.getFirstVisiblePosition());
                swiping = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (downView == null) {
                    return false;
                }
                float deltaX = event.getX() - downX;
                if (!swiping && Math.abs(deltaX) > slop) {
                    swiping = true;
                    listView.requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    listView.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    downView.setTranslationX(deltaX);
                    downView.setAlpha(Math.max(0f, 1f - Math.abs(deltaX) / downView.getWidth()));
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (downView != null && swiping) {
                    // Only the distance counts here. The library also dismisses on a fast enough
                    // fling, and it animates the row away and collapses its height before calling
                    // the callback; this stub snaps the row back and calls the callback at once.
                    boolean dismissed = event.getActionMasked() == MotionEvent.ACTION_UP
                            && Math.abs(event.getX() - downX) > downView.getWidth() / 2;
                    downView.setTranslationX(0);
                    downView.setAlpha(1f);
                    if (dismissed) {
                        dismiss(downPosition);
                    }
                    downView = null;
                    swiping = false;
                    return true;
                }
                downView = null;
                return false;
            default:
                return false;
        }
    }

    /**
     * The library's UndoMode also has MULTI_UNDO and COLLAPSED_UNDO. This stub has only this
     * value, and its constructor ignores the mode it is given.
     */
    public enum UndoMode {
        SINGLE_UNDO
    }

    public interface OnDismissCallback {
        Undoable onDismiss(AbsListView listView, int position);
    }

    public abstract static class Undoable {

        public String getTitle() {
            return null;
        }

        public abstract void undo();

        public void discard() {
        }
    }
}
