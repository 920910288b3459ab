/*
 * Counts down ten seconds in one-second ticks, filling a ProgressBar toward 10 and calling an
 * optional listener at the end; stop cancels the countdown, and CountDownTimer.cancel does not
 * call onFinish, so the listener does not fire.
 */
package com.dallevio.travelbank.utils;

import android.os.CountDownTimer;
import android.widget.ProgressBar;

public class MyTimer extends CountDownTimer {


    public interface OnCompleteListener{
        void onComplete();
    }


    private OnCompleteListener mListener;

    public void setOnCompleteListener(OnCompleteListener listener){
        mListener = listener;
    }

    private ProgressBar progressBar;

    public MyTimer(ProgressBar progressBar){
        super(10*1000,1000);
        this.progressBar = progressBar;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division drops the fraction: with 7,400 ms left, 7400/1000 is 7, so progress
        // becomes 3.
        progressBar.setProgress((int)(10-millisUntilFinished/1000));
    }

    @Override
    public void onFinish() {
        progressBar.setProgress(10);
        if(mListener!=null){
            mListener.onComplete();
        }
    }

    public void stop(){
        cancel();
    }
}
