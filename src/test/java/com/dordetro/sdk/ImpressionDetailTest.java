/*
 * Checks that an ad answer parsed by Gson and then passed through convertSteps yields typed steps.
 * The AdSteps object is keyed by step number, and each step's numeric StepType, Format, Conversion
 * and NextStep codes must come out as the expected classes and enum values.
 */
package com.dordetro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImpressionDetailTest {

    @Test
    public void serverJsonMapsIntoTypedSteps() {
        // Step 1 is a banner (StepType 1) with both orientations, and only Portrait carries a
        // Size. Step 2 is a link (StepType 4) whose NextStep 0 is expected to read back as
        // StepEvents.None.
        String json = "{\"Cid\":\"c1\",\"RefreshInterval\":30,\"AdSteps\":{"
                + "\"1\":{\"StepType\":1,\"Format\":1,\"Conversion\":1,\"NextStep\":1,\"BannerClickConfirmation\":true,"
                + "\"Portrait\":{\"FileUrl\":\"http://h/p.png\",\"Size\":{\"Width\":320,\"Height\":50}},"
                + "\"Landscape\":{\"FileUrl\":\"http://h/l.png\"}},"
                + "\"2\":{\"StepType\":4,\"Format\":0,\"Conversion\":0,\"NextStep\":0,\"TargetLink\":\"http://h/go\"}}}";
        ImpressionDetail impression = new Gson().fromJson(json, ImpressionDetail.class);
        // Called right after parsing, because the casts to BannerStep and LinkAdStep below rely on
        // the steps having been converted by type.
        impression.convertSteps();

        assertEquals("c1", impression.getCid());
        assertEquals(30, impression.getRefreshInterval());
        BannerStep banner = (BannerStep) impression.getAdStep("1");
        // Codes traced for step 1: StepType 1 gives MobileBanner, Format 1 gives Image and
        // Conversion 1 gives Click.
        assertEquals(MagnetStepType.MobileBanner, banner.getStepType());
        assertEquals(MagnetFormats.Image, banner.getFormat());
        assertEquals(StepEvents.Click, banner.getConversion());
        assertTrue(banner.BannerClickConfirmation);
        assertEquals("http://h/p.png", banner.getPortrait().FileUrl);
        assertEquals(320, banner.getPortrait().Size.Width);
        assertEquals("http://h/l.png", banner.getLandscape().FileUrl);
        LinkAdStep link = (LinkAdStep) impression.getAdStep("2");
        assertEquals(MagnetStepType.Url, link.getStepType());
        assertEquals(StepEvents.None, link.getNextStep());
        assertEquals("http://h/go", link.getTargetLink());
    }
}
