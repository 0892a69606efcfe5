/*
 * Conversion record tying the campaign id from an ImpressionDetail to a fresh snapshot of the
 * request, with the step id, iteration, and display and conversion times passed in.
 */
package com.dordetro.sdk;

class MagnetConversion implements Mappable {
    MagnetAdRequestObjectExtended ImpressionRequest;
    String CID;
    long DisplayTime;
    long ConversionTime;
    int StepId;
    int Iteration;

    MagnetConversion(AdRequest request, ImpressionDetail detail, long displayTime, long conversionTime, int stepId, int iteration) {
        ImpressionRequest = new MagnetAdRequestObjectExtended(request);
        CID = detail.getCid();
        DisplayTime = displayTime;
        ConversionTime = conversionTime;
        StepId = stepId;
        Iteration = iteration;
    }
}
