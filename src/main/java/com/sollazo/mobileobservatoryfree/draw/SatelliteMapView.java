/*
 * Shows a satellite's current position and a short ground track on an embedded Google map. When a
 * new date and position arrive, an AsyncTask builds an OrbitSnapshot off the main thread. The
 * snapshot holds the satellite position now plus 40 samples taken every 5 s from 100 s earlier,
 * each with a visibility flag. On the main thread the snapshot is copied into the view and drawn
 * as markers for the satellite and observer. It also draws two geodesic polylines, one for visible
 * and one for non-visible samples, and centres the camera on the satellite. The map arrives
 * asynchronously, so drawing happens after whichever comes last: the map or the snapshot.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.ObjectToggleListener;
import com.sollazo.mobileobservatoryfree.celestial.ArtificialSatellite;
import com.sollazo.mobileobservatoryfree.celestial.MoonCalculator;
import com.sollazo.mobileobservatoryfree.celestial.SunPosition;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import com.sollazo.mobileobservatoryfree.tools.BitmapUtils;

import java.util.ArrayList;

import org.joda.time.DurationFieldType;

/** Карта с орбитой ISS **/
@SuppressLint("NewApi")
public class SatelliteMapView extends RelativeLayout implements ObjectToggleListener, OnMapReadyCallback {
	/**
	 * Null until onMapReady; updateMap returns at once while it is null.
	 */
	private GoogleMap map;
	// геометрическое описание спутника
	private ArtificialSatellite satellite;
	
	/**
	 * Satellite and observer positions plus three parallel lists indexed by sample. The full
	 * constructor copies the first totalDeltas entries of each list, so each input list needs at
	 * least 40 entries.
	 */
	private class OrbitSnapshot {
		OrbitSnapshot()
		{
		}
		
		/**
		 * The x arguments are longitudes and the y arguments are latitudes; the fields are
		 * assigned to match.
		 */
		OrbitSnapshot(float observerx, float observery,
				      float satellitex, float satellitey, 
				      ArrayList<Float> longitudes, 
				      ArrayList<Float> latitudes, ArrayList<Boolean> visible)
		{
			observerLatitude=observery;
			observerLongitude=observerx;
			satelliteLatitude=satellitey;
			satelliteLongitude=satellitex;
			
			for (int u=0; u<totalDeltas; u++)
			{ 
				this.longitudes.add(longitudes.get(u));
				this.latitudes.add(latitudes.get(u));
				this.visible.add(visible.get(u));
			}
		}
		
		float satelliteLongitude, satelliteLatitude;
		float observerLongitude, observerLatitude;
		
		final ArrayList<Float> longitudes = new ArrayList<Float>();
		final ArrayList<Float> latitudes = new ArrayList<Float>();
		final ArrayList<Boolean> visible = new ArrayList<Boolean>();
		
		/**
		 * Passes longitude as x and latitude as y to match the constructor, and the result gets
		 * its own three lists.
		 */
		OrbitSnapshot copy()
		{ return new OrbitSnapshot(observerLongitude, observerLatitude, 
				satelliteLongitude, satelliteLatitude, longitudes, latitudes, visible); }
	}
	
	/**
	 * Assigned only in onPostExecute, on the main thread; null until the first task has finished.
	 */
	private OrbitSnapshot snapshot;
	
	/** Снимок информации о спутнике **/
	private OrbitSnapshot buildSnapshot() {
		OrbitSnapshot snapshot=new OrbitSnapshot();
		// запомнить широту и долготу
		snapshot.observerLatitude=observer.getPlaceLatitude();
		snapshot.observerLongitude=observer.getPlaceLongitude();
		// определить текущее положение спутника
		Vector3 pos = satellite.getPosition(observer);
		// запомнить координаты
		snapshot.satelliteLongitude=(float)(2*Math.PI-pos.getLongitude());
		snapshot.satelliteLatitude=(float)pos.getLatitude();
		// подготовка к заполнению массивов
		DatePosition dt = observer.copy();
		dt.addToField(DurationFieldType.seconds(), -100);
		// заполнить массивы
		for (int u=0; u<totalDeltas; u++) {
			Vector3 result=satellite.getPosition(dt);
			snapshot.longitudes.add((float)(2*Math.PI-result.getLongitude()));
			snapshot.latitudes.add((float)result.getLatitude());
			// The flag is read right after getPosition(dt) for the same time step.
			snapshot.visible.add(satellite.isVisible());
			
			dt.addToField(DurationFieldType.seconds(), 5);
		}
		return snapshot;
	}
	
	/**
	 * The most recently started snapshot task; a new one is created on each accepted date.
	 */
	private SnapshotTask snapshotTask=null;

	// изображение спутника 
	private Bitmap satelliteIcon;
	// метрики текущей плотности экрана
	private float density=1;
	// половина ширины
    private float radius;
    // масштаб (размер небольшого деления)
    private float unit;

	/** Текущая дата/позиция **/
	private DatePosition observer;
	
	// Красный цвет
	private Paint redPaint;
	// Белый цвет
	private Paint whitePaint;
	// метки на координатной сетке
	private Paint labelPaint;
	// текстовые сообщения
	private Paint textPaint;
	private final Context context;
	/**
	 * When true, onObjectToggled recomputes even for an equal date; it is reset there.
	 */
	private boolean dirty = false;
	
	// кадр
	private final Rect bounds;

	/**
	 * Inflates the map layout into this view, starts the map, then prepares the paints and the
	 * satellite icon used as the marker bitmap.
	 */
	public SatelliteMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		new SunPosition();
		new MoonCalculator();
		bounds = new Rect();
		this.context=context;
		LayoutInflater inflater=LayoutInflater.from(context);
		inflater.inflate(R.layout.map_around_satellite_view, this);
		
		initMapView();
		
		// A RelativeLayout skips onDraw by default; this enables it, and drawing uses a software
		// layer.
		setWillNotDraw(false);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		initPaints();
		satelliteIcon=BitmapUtils.decodeResource(getResources(), R.drawable.artificial_satellite);
		// The marker icon is a fixed 40×40 pixels and is not scaled by density.
		satelliteIcon=Bitmap.createScaledBitmap(satelliteIcon, 40, 40, true);
	}
	
	/**
	 * Text sizes scale with screen density, e.g. 13 × 2.0 = 26 px for labels at density 2. It is
	 * called again from setWidth.
	 */
	private void initPaints() {
		density=context.getResources().getDisplayMetrics().density;

		// создание объекта для рисования
		labelPaint=new Paint();
		labelPaint.setColor(Color.argb(255, 200, 200, 200));
		labelPaint.setStyle(Paint.Style.FILL);
		labelPaint.setStrokeWidth(1);
		labelPaint.setAntiAlias(true);
		labelPaint.setTextAlign(Paint.Align.CENTER);
		labelPaint.setTextSize(13*density);
		
		// создание объекта для вывода текстовых сообщений
		textPaint=new Paint();
		textPaint.setColor(Color.argb(200, 255, 255, 255));
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setStrokeWidth(1);
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setTextSize(11*density);
		
		// красный
		redPaint=new Paint();
		redPaint.setColor(Color.argb(200, 200, 0, 0));
		redPaint.setStyle(Paint.Style.FILL);
		redPaint.setStrokeWidth(1);
		redPaint.setAntiAlias(true);
		redPaint.setTextAlign(Paint.Align.CENTER);		
		
		// белый
		whitePaint=new Paint();
		whitePaint.setColor(Color.argb(255, 255, 255, 255));
		whitePaint.setStyle(Paint.Style.FILL);
		whitePaint.setStrokeWidth(2);
		whitePaint.setAntiAlias(true);
	}

	private void initMapView() {
		// MapView needs its lifecycle calls forwarded. Here onCreate and onResume are called once
		// at construction, then getMapAsync delivers the map to onMapReady. Without this view in
		// the layout, map stays null and nothing is drawn.
		MapView map = (MapView) findViewById(R.id.mapImageView);
		if (map!=null)
		{
			map.onCreate(null);
			map.onResume();
			map.getMapAsync(this);
		}
		
	}
	
	/**
	 * Number of track samples, 195 s of track at 5 s steps. Both the list-copying constructor and
	 * updateMap index up to it, so every snapshot must hold this many entries.
	 */
	final static int totalDeltas=40;
	
	private void updateMap() {
		if (map==null) return;
		// Everything is cleared first, so repeated updates replace the markers and lines instead
		// of adding to them. This method needs snapshot and observer to be set.
		map.clear();
		
		// Долгота и широта спутника в градусах
		float longitude = snapshot.satelliteLongitude * 57.295776f;
		float latitude = snapshot.satelliteLatitude * 57.295776f;
		LatLng currentPosition = new LatLng(latitude, longitude);
		
		// текущее положение спутника отмечено значком МКС
		GoogleMap map=this.map;
		MarkerOptions marker = new MarkerOptions();
		marker.icon(BitmapDescriptorFactory.fromBitmap(satelliteIcon));
		marker.anchor(0.5f, 0.5f);
		marker.position(currentPosition);
		marker.title("ISS");
		map.addMarker(marker);
		
		// добавить текущее местоположение наблюдателя
		map=this.map;
		marker = new MarkerOptions();
		marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.current_location_red));
		marker.anchor(0.5f, 0.5f);
		// The observer's latitude and longitude go to LatLng unconverted, so they are used as
		// degrees.
		marker.position(new LatLng(observer.getPlaceLatitude(), observer.getPlaceLongitude()));

		map.addMarker(marker);
		
		
		PolylineOptions polyLineIf = new PolylineOptions();
		PolylineOptions polyLineElse = new PolylineOptions();
		polyLineIf.geodesic(true);
		polyLineElse.geodesic(true);
		// полупрозрачные цвета
		int colorIf = Color.argb(150, 255, 255, 255);
		int colorElse = Color.argb(150, 0, 0, 0);
		// отдельные линии для видимых и невидимых участков орбиты
		for (int u=0; u<totalDeltas-1; u++) {
		
			if (snapshot.visible.get(u))
			{
				polyLineIf.add(new LatLng(
						snapshot.latitudes.get(u) * 57.295776f, 
						snapshot.longitudes.get(u) * 57.295776f));
				polyLineIf.color(colorIf);
				polyLineIf.add(new LatLng(
						snapshot.latitudes.get(u+1) * 57.295776f, 
						snapshot.longitudes.get(u+1) * 57.295776f));
				polyLineIf.color(colorIf);
			}
			else
			{
				polyLineElse.add(new LatLng(
						snapshot.latitudes.get(u) * 57.295776f, 
						snapshot.longitudes.get(u) * 57.295776f));
				polyLineElse.color(colorElse);
				polyLineElse.add(new LatLng(
						snapshot.latitudes.get(u+1) * 57.295776f, 
						snapshot.longitudes.get(u+1) * 57.295776f));
				polyLineElse.color(colorElse);
			}
		}
		
		// линия отображается, если в ней больше одной точки
		if (polyLineIf.getPoints().size()>1)
			map.addPolyline(polyLineIf);
		if (polyLineElse.getPoints().size()>1)
			map.addPolyline(polyLineElse);
		
		
		// Центрирование камеры на спутнике
		CameraPosition.Builder positionBuilder= new CameraPosition.Builder();
		positionBuilder.target(currentPosition);
		
		// Fixed zoom level 5, whatever the view size.
		float zoom=5;
		positionBuilder.zoom(zoom);
		
		
		final CameraPosition position = positionBuilder.build();   
		// moveCamera jumps to the position without animation.
		this.map.moveCamera(CameraUpdateFactory.newCameraPosition(position));
	}

	/** Обновить карту для даты/позиции **/
	public void setObserverAndRefresh(DatePosition datePosition) {
		// Goes through onObjectToggled, so a date equal to the current observer causes no
		// recompute.
		onObjectToggled(datePosition, false);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// учесть размер кадра
		bounds.set(0, 0, w, h);
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/** Задать объект наблюдения **/
	public void setSatellite(ArtificialSatellite sat) {
		// A null satellite is ignored and the previous one is kept; one must be set before any
		// snapshot is built.
		if (sat==null) return;
		satellite=sat;
	}

	/** Установить ширину **/
	public void setWidth(float aWidth) {
		// Height is half the width. For example, width 600 gives a 600×300 view with radius 300
		// and unit 50.
		radius=aWidth/2f;
		unit=radius/6f;
		
		int w=(int)(aWidth);
		int h=(int)(radius);
		setLayoutParams(new LayoutParams(w, h));
		setGravity(Gravity.CENTER);
		
		initPaints();
	}

	@Override
	public void onObjectToggled(DatePosition date, boolean changed)
	{
		// Skips the work when the date equals the current observer and dirty is false. Otherwise
		// it stores date.copy() and starts a background snapshot; the changed flag is not read.
		if (date.equals(observer) && !dirty)
			return;
		
		observer=date.copy();
		dirty=false;

		snapshotTask=new SnapshotTask();
		snapshotTask.execute();
	}
	
	/**
	 * doInBackground runs on a worker thread; onPostExecute runs on the main thread, where
	 * snapshot and the map are touched.
	 */
	protected class SnapshotTask extends AsyncTask<Void, Void, OrbitSnapshot> {

		@Override
		protected OrbitSnapshot doInBackground(Void... params) {
			return buildSnapshot();
		}

		@Override
		protected void onPostExecute(OrbitSnapshot result) {
			// A null result leaves the previous snapshot and map as they were; the copy gives the
			// view its own lists.
			if (result!=null) {
				snapshot=result.copy();
				updateMap();
			}
		}

		@Override
		protected void onCancelled() {
		}
	}
	
	/** Ответ от карты на событие готовности **/
	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Карта готова, доступный интерфейс.
		MapsInitializer.initialize(context);
		
		// Stored before the updateMap call below, because that method returns early while map is
		// null.
		this.map=googleMap;
		
		// All gestures are off, so the user cannot pan or zoom away from the camera centred on the
		// satellite.
		googleMap.getUiSettings().setAllGesturesEnabled(false);

		// тип карты
		this.map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		
		// Draws a snapshot that finished before the map was ready.
		if (snapshot!=null)
			updateMap();
		
		this.map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng arg0) {
			}
		});		
	}
}
