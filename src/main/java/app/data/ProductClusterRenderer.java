/*
 * Chooses the icon for each product marker while the map cluster renderer draws it, using the icon
 * factory passed in.
 */
package app.data;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import app.booking.model.ProductMarker;

/**
 * 상품 핀을 그린다. 글씨 핀이면 상품명, 아니면 핀 아이콘을 선택 여부에 따라 쓴다.
 */
public class ProductClusterRenderer extends DefaultClusterRenderer<ProductMarker> {
    private final MapManager.PinIconFactory pinIcon;
    private boolean isTextPin = false;

    public ProductClusterRenderer(Context context, GoogleMap map, ClusterManager<ProductMarker> clusterManager, MapManager.PinIconFactory pinIcon) {
        super(context, map, clusterManager);
        this.pinIcon = pinIcon;
    }

    public void setPinStatus(boolean isTextPin) {
        this.isTextPin = isTextPin;
    }

    @Override
    protected void onBeforeClusterItemRendered(ProductMarker item, MarkerOptions markerOptions) {
        // With text pins on, the icon comes from getName with the product name and selection
        // state; otherwise it comes from getPin with the selection state alone. The flag is read
        // only here, so setPinStatus affects markers rendered after it is called.
        markerOptions.icon(isTextPin ? pinIcon.getName(item.product.product_name, item.isSelected)
                : pinIcon.getPin(item.isSelected));
    }
}
