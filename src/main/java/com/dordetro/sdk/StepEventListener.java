package com.dordetro.sdk;

import android.content.Context;

/**
 * Reports a step's outcome together with its timings, attempt count and success flag.
 */
interface StepEventListener {
    void onStepEvent(MagnetStepType stepType, long DisplayTime,
                     long ConversionTime, ImpressionDetail impressionDetail,
                     int Attempts, Context context, boolean success);
}
