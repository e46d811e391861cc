/*
 * Checks that checkSupportedWebsite maps a link to the index of the source whose url is the link's
 * host or a parent domain of it. It must give null otherwise, or when the source list is null.
 */
package zalrarix.reader.mangameow.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zalrarix.reader.mangameow.entry.SourceEntry;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

	@Test
	public void pageUrlMatchesTheSourceOfItsHostOrParentDomain() {
		List<SourceEntry> sources = new ArrayList<SourceEntry>();
		for (String url : new String[] {"www.kittymanga.example", "nekoscans.example"}) {
			SourceEntry source = new SourceEntry();
			source.url = url;
			sources.add(source);
		}
		// The case of the scheme and the host is ignored, and the index comes back boxed.
		assertEquals(Integer.valueOf(0), CommonUtils.checkSupportedWebsite("HTTPS://WWW.KittyManga.example/manga/1", sources));
		assertEquals(Integer.valueOf(1), CommonUtils.checkSupportedWebsite("http://m.nekoscans.example/", sources));
		assertEquals(Integer.valueOf(1), CommonUtils.checkSupportedWebsite("nekoscans.example", sources));
		assertEquals(Integer.valueOf(1), CommonUtils.checkSupportedWebsite("http://nekoscans.example:8080/?p=1", sources));
		assertNull(CommonUtils.checkSupportedWebsite("http://kittymanga.example/", sources));
		// The source url must be the whole host or a suffix that starts at a dot. Appearing inside
		// a longer label, before another domain or in the path is not enough.
		assertNull(CommonUtils.checkSupportedWebsite("http://notnekoscans.example/", sources));
		assertNull(CommonUtils.checkSupportedWebsite("http://nekoscans.example.other.example/", sources));
		assertNull(CommonUtils.checkSupportedWebsite("http://other.example/nekoscans.example", sources));
		assertNull(CommonUtils.checkSupportedWebsite("http://nekoscans.example/", null));
	}
}
