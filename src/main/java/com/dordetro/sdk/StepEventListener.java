package com.dordetro.sdk;

import android.content.Context;

/**
 * Reports a step's outcome together with its timings, step id and success flag.
 */
interface StepEventListener {
    void onStepEvent(MagnetStepType stepType, long displayTime,
                     long conversionTime, ImpressionDetail impressionDetail,
                     int stepId, Context context, boolean success);
}
