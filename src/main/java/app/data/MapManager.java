/*
 * Holds the shared state behind a Google Maps screen of product markers: one lazily created
 * instance owns the ProductMarker list, the selection and camera values in CurrentState, and the
 * GoogleMap with its ClusterManager. init(GoogleMap) must run before any method that touches
 * googleMap, clusterManager or markerRenderer; it builds the ClusterManager with a
 * ProductClusterRenderer and attaches the two click listeners. setData appends response items to
 * mapItems and hands them to the cluster manager. Taps go through clusterItemClickListener and
 * clusterClickListener, which update CurrentState first and then call the caller's
 * ItemClickListener or ClusterClickListener; changeMarker then swaps the icons of the current and
 * previous selection. Static helpers parse coordinate text, measure distances, geocode and turn a
 * distance into a zoom level.
 */
package app.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.ui.IconGenerator;
import com.torsarix.android.R;
import com.torsarix.android.apps.common.TorsaRixApp;
import com.torsarix.android.apps.common.ServerUrls;

import app.base.PreferenceStore;
import app.booking.model.MapBounds;
import app.booking.model.ProductMarker;
import app.codec.FileUtils;
import app.data.response.CategoryResponse;
import app.log.Logger2;
import app.net.query.JsonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 구글맵 데이터 관리자 어답터
 */
public class MapManager {

    public static final int PLUS = 0;
    public static final int MINUS = 1;

    /**
     * Positions in this list are what CurrentState.index and oldIndex refer to; setData appends to
     * it, while clearAll and init(GoogleMap) empty it.
     */
    public ArrayList<ProductMarker> mapItems; // 아이템 데이터
    public MyPosition my;
    public AdminPosition admin;
    public PinIconFactory pinIcon;
    public CurrentState current;
    public UserPosition userPosition;
    /**
     * Filled in the constructor from the map_bounds.json asset and read by initCurrent and
     * setCurrentFromBound.
     */
    public MapBounds mapBoundsVO = null;
    private Context context;
    public ClusterClickListener myClusterClickListener;
    public ItemClickListener myItemClickListener;
    /**
     * Kept so that a new bounce can cancel the frames still queued for the previous one.
     */
    private Runnable bounceRunnable;
    /**
     * A no-argument Handler binds to the Looper of the thread that builds the instance, so bounce
     * frames run on that thread.
     */
    private Handler handler = new Handler();
    public AddressGeocoder geocorder;

    private static volatile MapManager instance;

    /**
     * The first call builds the instance, which reads map_bounds.json and creates the geocoder and
     * icon factory; later calls return that same object.
     */
    public static MapManager getInstance() {
        if (instance == null) {
            synchronized (MapManager.class) {
                instance = new MapManager();
            }
        }
        return instance;
    }

    /**
     * context must be assigned before loadMapBounds, because loadMapBounds reads the asset through
     * it.
     */
    private MapManager() {
        this.context = TorsaRixApp.getContext();
        this.mapBoundsVO = loadMapBounds();
        this.mapItems = new ArrayList<>();
        this.current = new CurrentState();
        this.my = new MyPosition();
        this.admin = new AdminPosition();
        this.userPosition = new UserPosition();
        this.geocorder = new AddressGeocoder(context);
        this.pinIcon = new PinIconFactory(this.context);
    }

    /**
     * Turns coordinate text into a double and returns 0 for null or empty text.
     */
    public static double parseLatLng(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }

        try {
            // Fallback for values Double.parseDouble rejects: every non-digit is stripped and a
            // '.' is put back after the digits that stood before the first '.', with a leading
            // '-' kept. Empty input, or unparsable input with no '.', yields 0.
            return Double.parseDouble(value);
        } catch (Exception e) {
            int index = value.indexOf(".");
            if (index == -1) {
                return 0;
            }
            // The find/appendReplacement loop removes every non-digit, so newValue is just the
            // digits of value in their original order.
            StringBuffer sb = new StringBuffer();
            String nonDigits = "[^\\d]";
            Pattern p = Pattern.compile(nonDigits);
            Matcher m = p.matcher(value);
            while (m.find()) {
                m.appendReplacement(sb, "");
            }
            m.appendTail(sb);

            String newValue = sb.toString();
            // index becomes the number of digits before the first '.'; for "37.5N" newValue is
            // "375", index is 2, and the result is "37" + "." + "5" = 37.5.
            index = value.substring(0, index).replaceAll(nonDigits, "").length();
            String intPart = newValue.substring(0, index);
            String fracPart = newValue.substring(index);
            String number = intPart + "." + fracPart;
            // The sign is taken from the trimmed original because the '-' was stripped with the
            // other non-digits; "-126.9°" gives digits "1269", split after 3 digits, so the result
            // is -126.9. Text with no digits at all, such as ".", leaves "." here, and parseDouble
            // throws out of the method.
            return value.trim().startsWith("-") ? -Double.parseDouble(number) : Double.parseDouble(number);
        }
    }
    /**
     * 좌표 검색
     */
    public static ProductMarker findItem(ArrayList<ProductMarker> mapItems, LatLng search) {
        // Matches by text: each item's latitude and longitude strings must equal the search
        // doubles as printed by Java, ignoring case. A search for 37.5 matches "37.5" but not
        // "37.50". Returns null when no item matches.
        for (ProductMarker product : mapItems) {
            String lat = search.latitude + "";
            String lng = search.longitude + "";
            if (TextUtils.isEmpty(lat)) continue;
            if (!(lat).equalsIgnoreCase(product.product.latitude)) continue;
            if (TextUtils.isEmpty(lng)) continue;
            if (!(lng).equalsIgnoreCase(product.product.longitude)) continue;
            return product;
        }
        return null;
    }
    /**
     * 두 지역간 거리 계산
     */
    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        // Location.distanceTo gives the distance in meters as a float, which is widened to double
        // here.
        Location locationA = new Location("point A");
        locationA.setLatitude(lat1);
        locationA.setLongitude(lng1);

        Location locationB = new Location("point B");
        locationB.setLatitude(lat2);
        locationB.setLongitude(lng2);

        double distance = locationB.distanceTo(locationA);
        return distance;
    }
    /**
     * 두 지역간 거리 계산
     */
    public static double getDistance(Location locationA, double lat, double lng) {
        // Unlike the four-argument overload, this does not call distanceTo. It scales the latitude
        // gap by 69.1 and the longitude gap by 53.0 and takes the straight-line length, so a 1°
        // gap in both gives sqrt(69.1² + 53.0²) ≈ 87.1.
        double mSelfLatitude = locationA.getLatitude();
        double mSelfLongitude = locationA.getLongitude();
        Logger2.error("Latitude:" + mSelfLatitude + ", Longitude:" + mSelfLongitude);

        double distance = Math.sqrt(
                Math.pow((69.1 * (mSelfLatitude - lat)), 2)
                        + Math.pow((53.0 * (mSelfLongitude - lng)), 2)
        );

        return distance;
    }
    /**
     * 좌표로 주소 취득
     */
    public static String getLocationAddress(Context context, double lat, double lng) {
        String addrStr = "";
        // Uses an English-locale Geocoder and only the first result. Each address line from 0 to
        // getMaxAddressLineIndex is followed by "\n". The result is "" when there is no result,
        // when the address has no lines, or when the lookup throws IOException.
        Geocoder geocoder = new Geocoder(context, Locale.ENGLISH);
        try {
            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
            if (null != addresses && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    sb.append(address.getAddressLine(i)).append("\n");
                }
                addrStr = sb.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return addrStr;
    }
    /**
     * 줌률 계산을 위한 기본 거리에 해당하는 줌 레벨 값
     */
    public static float getZoomLevel(double distance) {
        float zoom = -1.0f;
        // Each threshold is roughly double the one before it, so each doubling of distance lowers
        // the zoom by one. For example, 1000 is not below 613.04 but is below 1226.07, so it gives
        // 14.
        if (distance < 38.31482042)
            zoom = 19.0f;
        else if (distance < 76.62964083)
            zoom = 18.0f;
        else if (distance < 153.25928166)
            zoom = 17.0f;
        else if (distance < 306.51856332)
            zoom = 16.0f;
        else if (distance < 613.03712665)
            zoom = 15.0f;
        else if (distance < 1226.0742533)
            zoom = 14.0f;
        else if (distance < 2452.1485066)
            zoom = 13.0f;
        else if (distance < 4909.2970132)
            zoom = 12.0f;
        else if (distance < 9808.5940264)
            zoom = 11.0f;
        else if (distance < 19617.18805281)
            zoom = 10.0f;
        else if (distance < 39234.37610562)
            zoom = 9.0f;
        else if (distance < 78468.75221124)
            zoom = 8.0f;
        else if (distance < 156937.50442248)
            zoom = 7.0f;
        else if (distance < 313875.00884495)
            zoom = 6.0f;
        else if (distance < 627750.01768991)
            zoom = 5.0f;
        else if (distance < 1255500.03537981)
            zoom = 4.0f;
        else if (distance < 2511000.07075963)
            zoom = 3.0f;
        else if (distance < 5022000.14151925)
            zoom = 2.0f;
        else if (distance < 10044000.2830385)
            zoom = 1.0f;
        else if (distance < 20088000.566077)
            zoom = 0.0f;
        // Stays -1 for distances of 20088000.566077 or more.
        return zoom;
    }
    /**
     * 주소요청을 막아야하는 상황인지 체크 - 일정거리이내의 지역
     * true:통과
     */
    public static boolean isLoadReverseGeoCoord(double latitude, double longitude) {
        // Compares against the point saved under these preference keys; 0 stands for "not saved
        // yet".
        double oldLat = PreferenceStore.getInstance().getDouble("OLD_LATITUE", 0);//위도
        double oldLng = PreferenceStore.getInstance().getDouble("OLD_LONGITUDE", 0);//경도
        // When either saved coordinate is 0, returns true at once and saves nothing.
        if (oldLat == 0 || oldLng == 0) {
            return true;
        } else { //거리체크
            // The new point is saved before the comparison, so the next call measures from this
            // one. The result is true when the move exceeds 100 meters as measured by distanceTo.
            PreferenceStore.getInstance().putDouble("OLD_LATITUE", latitude);
            PreferenceStore.getInstance().putDouble("OLD_LONGITUDE", longitude);
            return getDistance(latitude, longitude , oldLat, oldLng) > 100;
        }
    }
    /**
     * 마커 반동 애니메이션
     * @see BounceInterpolator
     */
    public void animationPinBounce(final Marker marker, final long duration) {
        // The start time uses uptimeMillis, the same clock BounceAnimation.run reads. Removing the
        // old runnable first stops two animations from setting the same marker's anchor.
        long uptime = SystemClock.uptimeMillis();
        handler.removeCallbacks(bounceRunnable);
        bounceRunnable = new BounceAnimation(uptime, duration, marker, handler);
        handler.post(bounceRunnable);
    }
    /**
     * 현재 선택과 이전 선택의 마커 표시 변경
     */
    public void changeMarker() {
        // Gives the current.index item the selected icon and the current.oldIndex item the
        // unselected icon, each only when its index is inside mapItems. When
        // ServerUrls.isMapUpdate is set, the product address is also geocoded synchronously and a
        // new admin pin marker is added at that point on every call.
        Logger2.error("current index:" + current.index + ", current oldIndex:" + current.oldIndex);
        if (current.index != -1 && current.index < mapItems.size()) {
            ProductMarker currentData = mapItems.get(current.index);
            changeMarker(currentData, true);

            if(ServerUrls.isMapUpdate) {
                LatLng latLng = geocorder.get(currentData.product.address);
                if(latLng != null) {
                    MarkerOptions options = new MarkerOptions();
                    options.position(latLng);
                    options.icon(pinIcon.getPinAdmin(true));
                    googleMap.addMarker(options);
                }
            }
        }
        // Any exception while updating the previous item is ignored, so the change already made to
        // the current item stays.
        if (current.oldIndex != -1 && current.oldIndex < mapItems.size()) {
            try {
                ProductMarker oldData = mapItems.get(current.oldIndex);
                changeMarker(oldData, false);

                if (ServerUrls.isMapUpdate) {
                    LatLng latLng = geocorder.get(oldData.product.address);
                    if (latLng != null) {
                        MarkerOptions options = new MarkerOptions();
                        options.position(latLng);
                        options.icon(pinIcon.getPinAdmin(false));
                        googleMap.addMarker(options);
                    }
                }
            } catch (Exception e) {
            }
        }
    }
    /**
     * 선택된 데이터를 선택된 핀으로 표시
     */
    public boolean changeMarker(Marker marker) {
        // Takes the item from current.index rather than from the marker itself. An index of -1 or
        // one past the list makes mapItems.get throw, which is caught and returns false.
        if(marker == null) return false;
        try {
            ProductMarker currentData = mapItems.get(current.index);
            marker.setIcon(current.isTextPin ? pinIcon.getName(currentData.product.product_name, true):
                    pinIcon.getPin(true));
            currentData.isSelected = true;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * 선택된 데이터를 선택된 핀으로 표시
     */
    public boolean changeMarker(ProductMarker currentData, boolean isSelected) {
        // Returns false for a null item or when findMarker finds no marker at its position.
        // Otherwise the icon is a name label in text mode or a plain pin, chosen by
        // current.isTextPin.
        if(currentData == null) return false;
        Marker foundMarker = findMarker(currentData);
        if(foundMarker == null) return false;
        try {
            foundMarker.setIcon(current.isTextPin ? pinIcon.getName(currentData.product.product_name, isSelected):
                                                    pinIcon.getPin(isSelected));
            currentData.isSelected = isSelected;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * 지도와 클러스터링 데이터 초기화
     */
    public void clear() {
        // Removes everything drawn on the map and the cluster items but keeps mapItems, so redraw
        // or resetData can add them back.
        googleMap.clear();
        clusterManager.clearItems();
    }
    /**
     * 모두 초기화
     */
    public void clearAll() {
        // Like clear, but also empties mapItems, which leaves current.index pointing at nothing.
        googleMap.clear();
        clusterManager.clearItems();
        mapItems.clear();
    }
    /**
     * 클러스터링용 데이터 리셋
     */
    public void clearData() {
        clusterManager.clearItems();
    }
    /**
     * 지도 리셋
     */
    public void clearMap() {
        googleMap.clear();
    }
    /**
     * 클러스터링 동기화
     */
    public void cluster() {
        clusterManager.cluster();
    }
    /**
     * 마커 객체를 직접 찾는다.
     */
    public Marker findMarker(ProductMarker currentData) {
        // Searches the markers in the cluster manager's marker collection and matches on exact
        // LatLng equality. When two items share a position, the first marker found is returned.
        Collection<Marker> markers = clusterManager.getMarkerCollection().getMarkers();
        if(markers == null) {
            Logger2.error("markers: null");
            return null;
        }
        Logger2.error("markers count:" + markers.size());
        for(Marker marker : markers) {
            LatLng latLng = marker.getPosition();
            if(currentData.getPosition().equals(latLng)) {
                return marker;
            }
        }
        Logger2.error("markers: not found");
        return null;
    }
    /**
     * 선택된 데이터
     */
    public ProductMarker getItem(){
        // Returns null when nothing is selected (-1) or the index is past the end of the list.
        return current.index == -1 || current.index >= mapItems.size() ? null : mapItems.get(current.index);
    }
    /**
     * 데이터 특정항목 가져오기
     */
    public ProductMarker getItem(int position){
        // Out-of-range positions throw IndexOutOfBoundsException from ArrayList.
        return mapItems.get(position);
    }
    /**
     * 전체 맵 아이템 가져오기
     */
    public ArrayList<ProductMarker> getMapItems() {
        // Returns the list object itself, so callers see and affect the same items that setData
        // and changeMarker use.
        return mapItems;
    }
    /**
     * 변수 초기화
     */
    public void init(GoogleMap googleMap) {
        // Must run before any method that uses googleMap, clusterManager or markerRenderer. The
        // listener fields are set when the object is created, so they are already non-null here.
        // Passing current.isTextPin to the new renderer keeps pin or text mode across a rebuild.
        this.googleMap = googleMap;
        googleMap.clear();
        mapItems.clear();

        //클러스터매니저 생성
        this.clusterManager = new ClusterManager<ProductMarker>(context,  googleMap);
        markerRenderer = new ProductClusterRenderer(context, googleMap, clusterManager, pinIcon);
        clusterManager.setRenderer(markerRenderer);
        markerRenderer.setPinStatus(current.isTextPin);

        this.clusterManager.cluster();
        clusterManager.setOnClusterItemClickListener(clusterItemClickListener);
        clusterManager.setOnClusterClickListener(clusterClickListener);
    }
    /**
     * 변수초기화
     */
    public void init(boolean clear) {
        // Needs googleMap from an earlier init(GoogleMap). The new ClusterManager starts empty, so
        // items kept with clear=false reappear only after resetData or redraw.
        googleMap.clear();
        if (clear)
            mapItems.clear();

        //클러스터매니저 생성
        clusterManager = new ClusterManager<>(context,  googleMap);
        markerRenderer = new ProductClusterRenderer(context, googleMap, clusterManager, pinIcon);
        clusterManager.setRenderer(markerRenderer);
        markerRenderer.setPinStatus(current.isTextPin);

        clusterManager.cluster();
        clusterManager.setOnClusterItemClickListener(clusterItemClickListener);
        clusterManager.setOnClusterClickListener(clusterClickListener);
    }

    /**
     * Stores the map's zoom limits, which zoomPlus and zoomMinus clamp to. It then takes the
     * camera from the named bound, or from mapBoundsVO.korea when the name has no bound. If
     * mapBoundsVO is null, position and zoom are left unchanged.
     */
    public void initCurrent(String name){
        current.minLevel = googleMap.getMinZoomLevel();
        current.maxLevel = googleMap.getMaxZoomLevel();
        if(mapBoundsVO != null) {
            MapBounds.Bound bound = mapBoundsVO.get(name);
            if(bound != null) {
                current.position = bound.getLatLan();
                current.zoom = bound.getZoom();
                return;
            }
            current.position = mapBoundsVO.korea.getLatLan();
            current.zoom = mapBoundsVO.korea.getZoom();
        }
    }
    /**
     * 핀이냐? 글씨냐?
     */
    public boolean isTextPin() {
        return current.isTextPin;
    }
    /**
     * 지역별 위치정보 로딩
     */
    public MapBounds loadMapBounds() {
        // vo is created before parsing and returned after it, so a MapBounds comes back even when
        // the JSON fails to parse.
        String json = FileUtils.readAssetText(context, "map_bounds.json");
        MapBounds vo = new MapBounds();
        try {
            JsonUtil.parse(vo, new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vo;
    }
    /**
     * 이동
     */
    public void move() {
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(current.position, current.zoom));
    }
    /**
     * 이동
     */
    public void move(LatLng position) {
        // Keeps current.zoom and does not write position into current.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, current.zoom));
    }
    /**
     * 이동
     */
    public void move(LatLng position, float zoom) {
        // Leaves current untouched, so a later move() goes back to current.position.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, zoom));
    }
    /**
     * 이동
     */
    public void move(boolean animation) {
        // moveCamera jumps straight to the position; animateCamera moves there smoothly.
        if(animation) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(current.position, current.zoom));
        } else {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(current.position, current.zoom));
        }
    }
    /**
     * 이동
     */
    public void moveBounds(LatLngBounds bounds, int padding) {
        // padding is the inset in pixels kept between the bounds and the map edges.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
    }
    /**
     * 현재 데이터로 다시 그리기
     */
    public void redraw() {
        //데이터반영
        googleMap.clear();
        // googleMap.clear above also removes the user-area circle and the my-position marker, so
        // the circle is added back afterwards. The my-position marker is not redrawn here.
        clusterManager.clearItems();
        clusterManager.addItems(mapItems);
        clusterManager.cluster();

        // The circle is drawn only when a local search is active; see UserPosition.drawCircle.
        userPosition.drawCircle(true);
    }
    /**
     * 전체 초기화
     */
    public void resetAll(){
        clearAll();
        // Clears the local-search flag and circle, but only when a local search was active.
        userPosition.drawCircle(false);
        current.reset();
        // current.reset sets isTextPin to false, so the renderer is switched to match.
        markerRenderer.setPinStatus(false);
    }
    /**
     * 데이터만 다시 초기화
     */
    public void resetData() {
        //전체항목수 저장
        current.maxIndex = mapItems.size() - 1;
        clusterManager.clearItems();
        clusterManager.addItems(mapItems);
        clusterManager.cluster();
    }

    /**
     * 좌표 설정
     */
    public void setCamaraPosition(CameraPosition position) {
        // Lets the cluster manager re-cluster for the new camera, and records target and zoom so
        // move() later returns to this view.
        clusterManager.onCameraChange(position);
        current.position = position.target;
        current.zoom = position.zoom;
    }
    /**
     * 현재 변수처리
     */
    public void setClusterClick(Cluster<ProductMarker> cluster) {
        // Zooms one level in, clamped to current.maxLevel, which stays 0 until initCurrent runs.
        // For example, zoom 10 with maxLevel 21 becomes 11.
        current.zoomPlus(1);
        current.position = cluster.getPosition();
    }
    /**
     * 선택된 데이터를 정보로 설정
     */
    public void setCurrentData(ProductMarker data) {
        // setIndex moves the previous selection into oldIndex, which changeMarker() needs. Zoom is
        // raised to at least 17.5 and the camera target becomes the item's location.
        current.setIndex(data.index);
        current.setDetailZoomIn();
        current.position = data.location;
    }
    /**
     * 지역별 줌설정값 파악용도
     */
    public void setCurrentFromBound(String cate_name) {
        // An unknown name leaves current unchanged; unlike initCurrent, there is no fallback.
        MapBounds.Bound bound = mapBoundsVO.get(cate_name);
        if(bound != null) {
            current.position = bound.getLatLan();
            current.zoom = bound.getZoom();
        }
    }
    /**
     * 데이터 설정
     */
    public void setData(CategoryResponse response, String calType) {
        //전체항목수 저장
        current.maxIndex = response.location_based.size() - 1;
        for(int i=0; i<=current.maxIndex; i++) {
            ProductMarker item = new ProductMarker(i, response.cate_code, response.location_based.get(i));
            item.calendar_type = calType;
            item.setHeader(response);
            mapItems.add(item);
        }

        // The whole mapItems list, earlier entries included, is passed to the cluster manager.
        clusterManager.addItems(mapItems);
        clusterManager.cluster();
    }
    /**
     * 현재 줌인 설정 처리
     */
    public void setDetailZoomIn() {
        current.setDetailZoomIn();
    }
    /**
     * 외부에서 마커가 클릭당했을때
     */
    public void setMarkerClick(Marker marker) {
        // Hands the marker to the cluster manager, which dispatches to the item or cluster
        // listener as if it had been tapped.
        clusterManager.onMarkerClick(marker);
    }
    /**
     * 인덱스에 해당하는 데이터이면 좌표를 설정
     */
    public void setNewIndex(int index) {
        // setIndex runs before the lookup, so an out-of-range index still changes CurrentState
        // before get throws.
        current.setIndex(index);
        ProductMarker data = mapItems.get(index);
        current.position = data.location;
    }
    /**
     * 클러스터 클릭 리스너 설정
     */
    public void setOnClusterClickListener(ClusterClickListener listener) {
        this.myClusterClickListener = listener;
    }
    /**
     * 단일 마커 클릭 리스너 설정
     */
    public void setOnItemClickListener(ItemClickListener listener) {
        this.myItemClickListener = listener;
    }
    /**
     * select 설정
     */
    public void setSelect(int index) {
        // Marks index first; an oldIndex of -1 then makes the second get throw after that first
        // change is already made.
        mapItems.get(index).isSelected = true;
        mapItems.get(current.oldIndex).isSelected = false;
    }
    /**
     * 핀이냐? 글씨냐?
     */
    public void setTextPin(boolean isTextPin) {
        // Keeps CurrentState and the renderer in step, so it needs markerRenderer from init.
        current.isTextPin = isTextPin;
        markerRenderer.setPinStatus(isTextPin);
    }
    /**
     * 줌인 전용
     */
    public void zoomIn(int factor) {
        current.zoomPlus(factor);
    }
    /**
     * 줌아웃 전용
     */
    public void zoomOut(int factor) {
        current.zoomMinus(factor);
    }
    //Google MAP 관련
    public GoogleMap googleMap;
    /**
     * Set by init(GoogleMap) and replaced by init(boolean).
     */
    public ClusterManager<ProductMarker> clusterManager;
    //Markers Renderer
    public ProductClusterRenderer markerRenderer;
    /**
     * Cluster marker(s) click listener
     */
    public ClusterManager.OnClusterClickListener<ProductMarker> clusterClickListener = new ClusterManager.OnClusterClickListener<ProductMarker>(){
        // Updates CurrentState before notifying the caller's listener. Returning true tells the
        // cluster manager the tap is handled, so the map's default marker-click behaviour does not
        // run.
        @Override
        public boolean onClusterClick(Cluster<ProductMarker> cluster) {
            setClusterClick(cluster);
            if(myClusterClickListener != null)
                myClusterClickListener.onClusterClicked(cluster);
            return true;
        }
    };
    /**
     * Single marker click listener
     */
    private ClusterManager.OnClusterItemClickListener<ProductMarker> clusterItemClickListener = new ClusterManager.OnClusterItemClickListener<ProductMarker>() {
        @Override
        public boolean onClusterItemClick(ProductMarker item) {
            // State is updated first, so the listener sees the new index. The marker passed on can
            // be null when findMarker finds no match.
            setCurrentData(item);
            if (myItemClickListener != null) {
                Marker marker = findMarker(item);
                myItemClickListener.onItemClicked(marker, item);
            }
            return true;
        }
    };

    /**
     * 현재 값 관리자
     */
    public class CurrentState {
        /**
         * An index of -1 means no selection. maxIndex is the last valid index of mapItems, set by
         * setData and resetData.
         */
        public LatLng position = null;
        public float zoom=0f, minLevel=0f, maxLevel=0f;
        public int index=-1, oldIndex=-1, maxIndex=0;
        public boolean isTextPin=false, isMapFullScreen=false;
        public boolean isPinClicked=false, isDetailViewOn=false;

        /**
         * 리셋
         */
        public void reset() {
            position = null;//리셋
            zoom = minLevel = maxLevel = 0f;//줌인값 저장
            index = oldIndex = -1;
            maxIndex = 0;
            isTextPin = isMapFullScreen = isPinClicked = isDetailViewOn = false;
        }
        /**
         * 디테일 보고 있을때 줌을 17.5이하로 설정할 수 없다.
         */
        public void setDetailZoomIn() {
            // A zoom of 15 becomes 17.5, while 18 stays 18.
            if(zoom < 17.5f) zoom = 17.5f;
        }
        /**
         * 인덱스 정보를 저장한다.
         */
        public void setIndex(int index) {
            // Calling again with the same index does not overwrite oldIndex. For example, index 3
            // then setIndex(5) gives old 3 and index 5, and a second setIndex(5) leaves both
            // unchanged.
            if (this.index == index) return;
            this.oldIndex = this.index;
            this.index = index;
        }
        /**
         * 인덱스 정보를 저장한다.
         */
        public void setIndex(int index, int oldIndex) {
            // Sets both values directly, with no same-index check.
            this.index = index;
            this.oldIndex = oldIndex;
        }
        /**
         * 줌아웃(줌값 작게)을 처리한다.
         */
        public void zoomMinus(int n) {
            // For example, zoom 3 minus 5 with minLevel 2 becomes 2.
            zoom -= n;
            if(zoom < minLevel) zoom = minLevel;
        }
        /**
         * 줌인(줌값 크게)을 처리한다.
         */
        public void zoomPlus(int n) {
            // For example, zoom 20 plus 2 with maxLevel 21 becomes 21.
            zoom += n;
            if(zoom > maxLevel) zoom = maxLevel;
        }
    }

    /**
     * 사용자 위치관리자
     */
    public class UserPosition {
        public LatLng position = null;
        /**
         * drawCircle does nothing unless this flag is true, and only the caller sets it to true.
         */
        public boolean isLocalSerarch = false;
        public CircleOptions circleOptions;

        /**
         * 원 그리기
         */
        public void drawCircle(boolean is) {
            // With is=false, the flag and options are cleared and nothing is drawn. With is=true,
            // a position and no options yet, it builds a 5000-meter circle and moves current to
            // that point at zoom 12. With options already built, the same circle is added to the
            // map again.
            if(!isLocalSerarch) return;
            if(!is) {
                isLocalSerarch = false;
                circleOptions = null;
            } else if(position != null && circleOptions == null){
                current.position = position;
                current.zoom = 12f;
                circleOptions = new CircleOptions();
                circleOptions.center(position);
                circleOptions.radius(5000);
                circleOptions.strokeColor(Color.parseColor("#f3e65a")).fillColor(Color.parseColor("#33f3e65a"));
            }
            if(circleOptions != null)
                googleMap.addCircle(circleOptions);
        }
        /**
         * 좌표 설정
         */
        public void set(LatLng pos) {
            // Builds the circle options and sets current to zoom 12 but draws nothing. It also
            // leaves isLocalSerarch unchanged, so drawCircle(true) draws it only when that flag is
            // set.
            position = pos;
            current.position = pos;
            current.zoom = 12f;
            circleOptions = new CircleOptions();
            circleOptions.center(pos);
            circleOptions.radius(5000);
            circleOptions.strokeColor(Color.parseColor("#f3e65a")).fillColor(Color.parseColor("#33f3e65a"));            }
    }

    /**
     * 관리자 좌표 관리자
     */
    public class AdminPosition {
        public LatLng position = null;
        public ProductMarker mapProductVO = null;

        /**
         * Casting to float before formatting limits the text to float precision, about seven
         * significant digits.
         */
        public String getLatitude() {
            return "" + (float)position.latitude;
        }

        public String getLongitude() {
            return "" + (float)position.longitude;
        }

        /**
         * Needs set() to have found a selected item; otherwise mapProductVO is null.
         */
        public String getPcode() {
            return this.mapProductVO.product.pcode;
        }

        /**
         * mapProductVO changes only when there is a valid selection; otherwise it keeps the
         * earlier item.
         */
        public void set(LatLng position) {
            this.position = position;
            if(current.index != -1 && current.index < mapItems.size())
                mapProductVO = mapItems.get(current.index);
        }

        public void setChangeData() {
            // Writes the chosen position into the selected item's location.
            this.mapProductVO.location = this.position;
        }

        @Override
        public String toString() {
            if(mapProductVO == null && position == null) return "Nothing";
            StringBuffer sb = new StringBuffer();
            if(mapProductVO != null) {
                sb.append("name:");
                sb.append(this.mapProductVO.product.product_name);
                sb.append("\n");
                sb.append("pcode:");
                sb.append(this.mapProductVO.product.pcode);
                sb.append("\n");
            }
            if(position != null) {
                sb.append("latitude:");
                sb.append(this.position.latitude);
                sb.append("\n");
                sb.append("longitude:");
                sb.append(this.position.longitude);
                sb.append("\n");
                sb.append("zoom:");
                // Reads the zoom live from the map camera, not from CurrentState.
                sb.append(googleMap.getCameraPosition().zoom);
            }
            return sb.toString();
        }
    }

    /**
     * 내 위치 관리자
     */
    public class MyPosition {
        public LatLng position = null;
        public Marker marker;
        public float zoom = 0f;

        /**
         * 사용자 위치에 핀 그리기
         */
        public void drawPin() {
            // Each call adds another marker, and marker keeps only the newest one.
            if (position != null) {
                MarkerOptions options = new MarkerOptions();
                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_my_position));
                options.position(position);
                marker = googleMap.addMarker(options);
            }
        }

        /**
         * 두 포인트간의 공간영역
         */
        public LatLngBounds getBounds(LatLng destination) {
            // Orders the two points so the first corner has the smaller latitude and longitude,
            // since LatLngBounds needs southwest ≤ northeast. For example, (37.6, 127.1) and
            // (37.5, 126.9) give southwest (37.5, 126.9) and northeast (37.6, 127.1).
            double southAngle =	my.position.latitude;
            double northAngle =	destination.latitude;
            if(southAngle > northAngle) {
                northAngle = southAngle;
                southAngle = destination.latitude;
            }
            double westAngle = my.position.longitude;
            double eastAngle = destination.longitude;
            if(westAngle > eastAngle) {
                eastAngle = westAngle;
                westAngle = destination.longitude;
            }
            LatLngBounds bounds = new LatLngBounds(new LatLng(southAngle, westAngle), new LatLng(northAngle, eastAngle));
            return bounds;
        }

        /**
         * 두 좌표간의 거리 가져오기 위도/경도 문자열
         */
        public String getDistance(String latitude, String longitude) {
            // Needs position to be set. Text is parsed with parseLatLng and measured in meters
            // with distanceTo. For example, 1234.5 gives "1.23km" once the %6.2f padding is
            // trimmed, while 850.7 is truncated to "850m". String.format uses the default locale
            // for the decimal separator.
            double newLatitude = parseLatLng(latitude);
            double newLongitude = parseLatLng(longitude);
            double mDistance = MapManager.getDistance(position.latitude, position.longitude, newLatitude, newLongitude);
            Logger2.error("distance:" + mDistance);
            String strDistance = mDistance >= 1000 ? String.format("%6.2fkm", (float)(mDistance / 1000)) : String.format("%dm", (int)mDistance);
            return strDistance.trim();
        }

        /**
         * 좌표 설정
         */
        public void setPosition(double latitue, double longitude) {
            // Like drawPin, this adds a new marker on every call without removing the earlier one.
            this.position = new LatLng(latitue, longitude);
            MarkerOptions options = new MarkerOptions();
            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_my_position));
            options.position(position);
            marker = googleMap.addMarker(options);
        }

        /**
         * 좌표 설정
         */
        public void setPosition(LatLng latLng) {
            this.position = latLng;
            MarkerOptions options = new MarkerOptions();
            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_my_position));
            options.position(position);
            marker = googleMap.addMarker(options);
        }
    }

    /**
     * 핀 관련 아이콘 모아놓기
     */
    public class PinIconFactory {
        public static final int TYPE_PIN = 0;
        public static final int TYPE_NAME = 1;
        public static final int NAME_SELECT = R.drawable.map_name_selcet;
        public static final int NAME_SELECT_STYLE = R.style.map_name_on;
        public static final int NAME_DEFAULT = R.drawable.map_name;
        public static final int NAME_DEFAULT_STYLE = R.style.map_name_off;
        public static final int PIN_ADMIN_SELECT = R.drawable.pin_admin_select;
        public static final int PIN_ADMIN_DEFAULT = R.drawable.pin_admin_default;
        public static final int PIN_DEFAULT = R.drawable.pin_default;
        public static final int PIN_SELECT = R.drawable.pin_select;
        public Context context;
        public IconGenerator iconGenerator;

        /**
         * A single IconGenerator is reused for every name icon this factory makes.
         */
        public PinIconFactory(Context context) {
            this.context = context;
            this.iconGenerator = new IconGenerator(context);
        }

        /**
         * @param title 타이틀
         * @param isSelect 선택여부
         * @return 이름 아이콘
         */
        public BitmapDescriptor getName(String title, boolean isSelect) {
            // The background and text style are set on the shared generator right before makeIcon,
            // so each call fully configures it. From API 21, getDrawable takes the theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.iconGenerator.setBackground(context.getResources().getDrawable(isSelect ? NAME_SELECT : NAME_DEFAULT, context.getTheme()));
            } else {
                this.iconGenerator.setBackground(context.getResources().getDrawable(isSelect ? NAME_SELECT : NAME_DEFAULT));
            }
            this.iconGenerator.setTextAppearance(isSelect ? NAME_SELECT_STYLE : NAME_DEFAULT_STYLE);
            Bitmap bt_name = this.iconGenerator.makeIcon(title);
            return BitmapDescriptorFactory.fromBitmap(bt_name);
        }
        /**
         * @param isSelect 선택여부
         * @return 핀 아이콘
         */
        public BitmapDescriptor getPin(boolean isSelect) {
            // Picks between the selected and default pin drawables.
            return BitmapDescriptorFactory.fromResource(isSelect ? PIN_SELECT : PIN_DEFAULT);
        }
        /**
         * @param isSelect 선택여부
         * @return 중심핀
         */
        public BitmapDescriptor getPinAdmin(boolean isSelect) {
            // The admin pins that changeMarker() adds when ServerUrls.isMapUpdate is set.
            return BitmapDescriptorFactory.fromResource(isSelect ? PIN_ADMIN_SELECT : PIN_ADMIN_DEFAULT);
        }
    }

    /**
     * 마커 반동 애니메이션
     */
    private static class BounceAnimation implements Runnable {
        private final long startTime;
        private final long duration;
        private final Marker marker;
        private final Handler handler;
        private final Interpolator interpolator;

        private BounceAnimation(long startTime, long duration, Marker marker, Handler handler) {
            this.startTime = startTime;
            this.duration = duration;
            this.marker = marker;
            this.handler = handler;
            this.interpolator = new BounceInterpolator();
        }

        @Override
        public void run() {
            // At elapsed 0 the interpolation is 0, so t = 1 and the anchor's vertical value is
            // 2.2, lifting the pin above its point. As elapsed reaches duration, the interpolation
            // bounces toward 1, so t falls to 0 and the anchor returns to (0.5, 1).
            long elapsed = SystemClock.uptimeMillis() - startTime;
            float t = Math.max(1 - interpolator.getInterpolation((float) elapsed / duration), 0);
            marker.setAnchor(0.5f, 1.0f + 1.2f * t);
            // Reposts itself about every 16 ms until t reaches 0.
            if (t > 0.0) {
                handler.postDelayed(this, 16);
            }
        }
    }
    /**
     * 클러스터 마커 선택시 리스너
     */
    public interface ClusterClickListener {
        /**
         * Called after the cluster's position and a zoom step have been stored in CurrentState.
         */
        void onClusterClicked(Cluster<ProductMarker> cluster);
    }
    /**
     * 단일 마커 선택시 리스너
     */
    public interface ItemClickListener {
        /**
         * Called after CurrentState holds the tapped item.
         */
        void onItemClicked(Marker marker, ProductMarker product);
    }
    /**
     * 주소 형변환 처리 어답터
     */
    public static class AddressGeocoder {
        private Geocoder geocoder;

        public AddressGeocoder(Context context) {
            this.geocoder = new Geocoder(context);
        }

        /**
         * Uses the default-locale Geocoder, runs synchronously, and takes only the first match.
         * Returns null when there is no match or on IOException.
         */
        public LatLng get(String address) {
            try {
                List<Address> addressList = this.geocoder.getFromLocationName(address, 1);
                if (addressList == null || addressList.size() == 0) return null;
                Double latitude = addressList.get(0).getLatitude();//위도
                Double longitude = addressList.get(0).getLongitude();//경도
                Logger2.error("Address:" + address + ", Latitude:" + latitude + ", Longitude:" + longitude);
                return new LatLng(latitude,longitude);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
