/*
 * Exercises the map manager's pin handling on a real GoogleMap under Robolectric. Setup loads
 * three products into the manager, and the tests then select items, redraw pins, and check icons
 * and selection state. Other tests cover distance text from the user's position and lenient
 * coordinate parsing. Each case starts from a fresh app, so the manager singleton's state does not
 * carry between them.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.booking.model.ProductMarker;
import app.booking.model.ProductSummary;
import app.data.response.CategoryResponse;
import testsupport.Fresh;

/** MapManager's rules: which pin is the selected one, pins by name or icon, distances and loose coordinates. */
@RunWith(RobolectricTestRunner.class)
public class MapManagerTest {
    private MapManager manager;
    private GoogleMap map;

    @Before
    public void setUp() {
        Fresh.app();
        manager = MapManager.getInstance();
        // The map needs a camera before init, so one is placed at the first product's position.
        map = new GoogleMap(new FrameLayout(RuntimeEnvironment.getApplication()));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(37.5, 127.0), 15));
        manager.init(map);
        CategoryResponse response = new CategoryResponse();
        response.cate_code = "2";
        // Three products step 0.05 degrees north from 37.5, all at longitude 127.0, so each gets
        // its own pin.
        for (int i = 0; i < 3; i++) {
            ProductSummary product = new ProductSummary();
            product.pcode = "p" + i;
            product.product_name = "상품 " + i;
            product.latitude = "" + (37.5 + i * 0.05);
            product.longitude = "127.0";
            response.add_location_based(product);
        }
        manager.setData(response, "1");
    }

    /**
     * Looks up the pin drawn for the item at an index and fails the test if it has none.
     */
    private Marker pin(int index) {
        Marker marker = manager.findMarker(manager.getItem(index));
        assertNotNull(marker);
        return marker;
    }

    @Test
    public void onlyTheCurrentProductHasTheSelectedPin() {
        assertEquals(MapManager.PinIconFactory.PIN_DEFAULT, pin(0).getIcon().getResourceId());
        // Setting the current item alone does not redraw; changeMarker applies the selected icon
        // and flags the item.
        manager.setCurrentData(manager.getItem(1));
        manager.changeMarker();
        assertEquals(MapManager.PinIconFactory.PIN_SELECT, pin(1).getIcon().getResourceId());
        assertTrue(manager.getItem(1).isSelected);

        manager.setCurrentData(manager.getItem(2));
        manager.changeMarker();
        assertEquals(MapManager.PinIconFactory.PIN_SELECT, pin(2).getIcon().getResourceId());
        // The previously selected pin goes back to the default icon, so only one pin is selected
        // at a time.
        assertEquals(MapManager.PinIconFactory.PIN_DEFAULT, pin(1).getIcon().getResourceId());
        // Choosing the current product again keeps the one before as the previous selection.
        manager.setCurrentData(manager.getItem(2));
        // The test expects index 1 as oldIndex and a zoom of 17.5 after the same item is chosen
        // again.
        assertEquals(1, manager.current.oldIndex);
        assertEquals(17.5f, manager.current.zoom, 0);

        // Pins by name: the renderer draws each product as its name, the selected one too.
        manager.setTextPin(true);
        manager.resetData();
        // Name pins are bitmaps, so their resource id is 0 while a bitmap is present.
        assertEquals(0, pin(0).getIcon().getResourceId());
        assertNotNull(pin(2).getIcon().getBitmap());
        assertTrue(manager.changeMarker(manager.getItem(2), true));
    }

    @Test
    public void distanceFromMyPositionIsInMetresUpToAKilometre() {
        // No position is known until one is set, so distances rely on it being assigned first.
        assertNull(manager.my.position);
        manager.my.position = new LatLng(37.5, 127.0);
        // 0.01 degrees of latitude is about 1.11 km, which is shown in km with two decimals.
        assertEquals("1.11km", manager.my.getDistance("37.51", "127.0"));
        // Half that distance is about 555 m; the last digit is left open for rounding, and results
        // under a kilometre are shown in whole metres.
        assertTrue(manager.my.getDistance("37.505", "127.0").matches("55\\dm"));
        assertEquals("0m", manager.my.getDistance("37.5", "127.0"));
    }

    @Test
    public void looseCoordinatesKeepTheirDigitsPointAndSign() {
        // The parser strips letters, spaces and the degree sign but keeps digits, the point and a
        // leading minus.
        assertEquals(37.5665, MapManager.parseLatLng("37.5665"), 0);
        assertEquals(37.5665, MapManager.parseLatLng("N37.5665"), 1e-9);
        assertEquals(127.0246, MapManager.parseLatLng("127.0246°"), 1e-9);
        assertEquals(-33.8688, MapManager.parseLatLng("-33.8688 S"), 1e-9);
        // Input with no digits at all parses to 0.
        assertEquals(0, MapManager.parseLatLng(""), 0);
        assertEquals(0, MapManager.parseLatLng("north"), 0);
    }
}
