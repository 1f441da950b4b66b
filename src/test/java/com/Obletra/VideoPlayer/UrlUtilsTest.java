package com.Obletra.VideoPlayer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest {
    @Test
    public void playInfoServerTakesHostPortAndSchemeOfTheMediaUrl() {
        assertEquals("http://127.0.0.1:8080/services/s3services/mobile/playinfo?DeviceId=1",
                UrlUtils.correctBaseUrl("https://media.example/services/s3services/mobile/playinfo?DeviceId=1",
                        "http://127.0.0.1:8080/videos/a.mp4"));
        assertEquals("not a url", UrlUtils.correctBaseUrl("not a url", "http://127.0.0.1/"));
    }

    @Test
    public void baseUrlOfAUrlWithNoPathIsTheWholeUrl() {
        assertEquals("http://127.0.0.1:8080", UrlUtils.getBaseUrl("http://127.0.0.1:8080"));
    }
}
