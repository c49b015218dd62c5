package network.amy.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.Signature;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.fleeber.api.domain.search.IndexType;
import com.fleeber.api.domain.search.ResultObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import network.amy.util.helpers.SearchManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.LocalServer;
import unnamed.ServerUrls;

/**
 * The search of the search tab, over HTTP to the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> broadcasts = new ArrayList<>();
    private LocalServer server;

    @Before
    public void startServer() throws java.io.IOException {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[] {new Signature("c0ffee")};
        server = LocalServer.start();
        System.setProperty(ServerUrls.PROPERTY, server.url());
        ContextCompat.registerReceiver(app, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(SearchManager.ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @After
    public void stopServer() {
        System.clearProperty(ServerUrls.PROPERTY);
        server.stop();
    }

    @Test
    public void aSearchAnnouncesItsStartAndEndAndKeepsTheResultsAndSuggestions() {
        SearchManager search = SearchManager.getInstance(app);
        search.search("jazz", "", false, false);
        waitFor(() -> broadcasts.size() == 2);

        assertTrue(broadcasts.get(0).getBooleanExtra("searchStart", false));
        assertTrue(broadcasts.get(1).getBooleanExtra("searchEnd", false));
        assertTrue(broadcasts.get(1).getBooleanExtra("success", false));
        List<IndexType> types = new ArrayList<>();
        for (ResultObject result : search.getResultBundle().getResults()) {
            types.add(IndexType.findById(result.getSearchResultTypeId()));
        }
        assertTrue(types.contains(IndexType.PRODUCT));
        assertTrue(types.contains(IndexType.EVENT));
        List<String> suggestions = new ArrayList<>();
        search.getSuggestions().forEach(suggestion -> suggestions.add(suggestion.getText()));
        assertEquals(List.of("Used Jazz Guitar", "Jazz Jam Night"), suggestions);
    }

    @Test
    public void aFailedSearchKeepsTheLastResults() {
        SearchManager search = SearchManager.getInstance(app);
        search.search("drums", "", false, true);
        waitFor(() -> broadcasts.size() == 2);
        int found = search.getResultBundle().getResults().size();
        server.stop();

        search.search("jazz", "", false, true);
        waitFor(() -> broadcasts.size() == 4);

        assertFalse(broadcasts.get(3).getBooleanExtra("success", true));
        assertTrue(broadcasts.get(3).getBooleanExtra("autoSearch", false));
        assertEquals(found, search.getResultBundle().getResults().size());
        assertEquals(IndexType.OPPORTUNITY, IndexType.findById(search.getResultBundle().getResults().get(0).getSearchResultTypeId()));
    }

    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
