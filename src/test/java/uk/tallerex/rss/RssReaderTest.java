/*
 * Parses a local sample feed through a file URL, so no network is used. It checks the first item's
 * title, HTML description and content, publication date and video enclosure, and that the third
 * item has no enclosure.
 */
package uk.tallerex.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.time.Instant;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class RssReaderTest {

    @Test
    public void readsEachItemWithItsEnclosureContentAndDate() throws Exception {
        List<RssItem> items = RssReader.read(new File("stubs/data/videos.xml").toURI().toURL()).getRssItems();
        assertEquals(3, items.size());

        RssItem video = items.get(0);
        assertEquals("Daily Walkaround Check", video.getTitle());
        assertEquals("<p>A vehicle check before every shift.</p>", video.getDescription());
        assertEquals("<p>Watch how to do a <b>walkaround check</b>.</p>", video.getContent());
        // The date is compared as an exact UTC instant.
        assertEquals(Date.from(Instant.parse("2026-12-01T09:30:00Z")), video.getPubDate());
        assertTrue(video.hasEnclosure);
        assertEquals("https://feed.example/videos/walkaround.mp4", video.enclosureUrl);

        RssItem article = items.get(2);
        // An item without an enclosure gives false and a null URL.
        assertFalse(article.hasEnclosure);
        assertNull(article.enclosureUrl);
    }
}
