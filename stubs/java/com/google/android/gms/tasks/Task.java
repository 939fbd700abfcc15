// Stand-in for Play services' Task: a finished task whose result reaches each success listener on
// the main thread after the caller returns, as a real task's does.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<TResult>
{
    private final TResult result;

    public Task(TResult result)
    {
        this.result = result;
    }

    public Task<TResult> addOnSuccessListener(Activity activity, final OnSuccessListener<? super TResult> listener)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onSuccess(result);
            }
        });
        return this;
    }
}
