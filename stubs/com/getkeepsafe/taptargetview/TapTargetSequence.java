/*
 * Replacement for TapTargetView's TapTargetSequence (com.getkeepsafe.taptargetview): shows its
 * targets one after another. Each tap on a target is a step; cancelling one ends the sequence.
 */
package com.getkeepsafe.taptargetview;

import android.app.Activity;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

public class TapTargetSequence {

    private final Activity activity;
    private final Queue<TapTarget> targets = new LinkedList<>();
    private Listener listener;

    public TapTargetSequence(Activity activity) {
        this.activity = activity;
    }

    public TapTargetSequence targets(TapTarget... targets) {
        this.targets.addAll(Arrays.asList(targets));
        return this;
    }

    public TapTargetSequence listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        final TapTarget target = targets.poll();
        if (target == null) {
            if (listener != null) {
                listener.onSequenceFinish();
            }
            return;
        }
        TapTargetView.showFor(activity, target, new TapTargetView.Listener() {
            @Override
            public void onTargetClick(TapTargetView view) {
                super.onTargetClick(view);
                if (listener != null) {
                    listener.onSequenceStep(target);
                }
                start();
            }

            @Override
            public void onTargetCancel(TapTargetView view) {
                super.onTargetCancel(view);
                if (listener != null) {
                    listener.onSequenceCanceled(target);
                }
            }
        });
    }

    public interface Listener {
        void onSequenceFinish();

        void onSequenceStep(TapTarget lastTarget);

        void onSequenceCanceled(TapTarget lastTarget);
    }
}
