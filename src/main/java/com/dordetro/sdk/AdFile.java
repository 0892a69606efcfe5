package com.dordetro.sdk;

//Holds the http link of step-file
class AdFile implements Mappable {
    /**
     * Used for every media slot of a step: step file, icon, image, video, portrait and landscape.
     */
    String FileUrl;
    String FileId;
    AdSize Size;
}
