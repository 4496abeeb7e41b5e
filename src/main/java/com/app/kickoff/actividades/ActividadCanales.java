/*
 * Runs the main channel screen, which is a drawer, a two-tab pager, share and events buttons, cast
 * support and a banner ad with fallbacks. onCreate first checks for blocked apps and, if any are
 * found, shows only the uninstall dialog. Otherwise ChannelLoadTask shows a progress dialog and
 * either reuses the static channels array or posts an encrypted Volley request, which
 * parseChannels turns into Canal objects with favourite flags before setupTabs builds the pager.
 * While adPending is true and ads are enabled, InterstitialLoadTask loads a Google interstitial,
 * and the pager adapter is attached only when that load succeeds or fails. A failed load falls
 * back to Appodeal, AdColony or Unity according to Constantes.getPUBTIPO(). The static channels,
 * adPending and castSession fields outlive each activity instance until the process is killed.
 */
package com.app.kickoff.actividades;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import app.adapters.ReloadableTabsAdapter;
import app.channels.ChannelFragment;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyUserMetadata;
import com.adcolony.sdk.AdColonyZone;
import com.app.kickoff.R;
import com.app.kickoff.modelos.Canal;
import com.app.kickoff.modelos.Constantes;
import com.app.kickoff.utilidades.AppUtils;
import com.app.kickoff.utilidades.CryptoHelper;
import com.app.kickoff.utilidades.KickoffDatabaseHelper;
import com.app.kickoff.utilidades.WelcomePrefs;
import com.appodeal.ads.Appodeal;
import com.google.android.exoplayer2.ext.cast.CastPlayer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.IntroductoryOverlay;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActividadCanales extends AppCompatActivity
		implements NavigationView.OnNavigationItemSelectedListener {

	/**
	 * Shared Gson instance that parseChannels uses to map the JSON "canales" array straight onto a
	 * Canal[].
	 */
	private Gson gson = new Gson();
	/**
	 * Set to 1 at the start of parseChannels and reset to 0 when the JSON cannot be read.
	 */
	private int loadState = 0;

	/**
	 * Built by setupTabs and attached to viewPager either right away or later from the
	 * interstitial callbacks, depending on adPending.
	 */
	ReloadableTabsAdapter pagerAdapter;
	private ViewPager viewPager;
	FloatingActionButton fabEvents;
	private AdView adView;
	private ProgressDialog progressDialog;
	private AlertDialog uninstallDialog;
	/**
	 * Static, so it starts true once per process. Only an AdColony, Appodeal or Unity interstitial
	 * that is actually shown sets it to false. While it is true, setupTabs goes through
	 * InterstitialLoadTask and the AdColony banner fallback is held back.
	 */
	private static boolean adPending = true;

	/**
	 * Static cache filled by parseChannels. A later ChannelLoadTask in the same process builds the
	 * tabs from it without a network call, and getChannels hands it to other screens.
	 */
	private static Canal[] channels;
	private WelcomePrefs sesion;

	/**
	 * Created and loaded in showUnityBanner and placed inside topBanner, which that method also
	 * makes visible.
	 */
	BannerView unityBanner;
	RelativeLayout topBanner;
	UnityBannerListener unityBannerListener = new UnityBannerListener();

	private IntroductoryOverlay introOverlay;
	/**
	 * Static, so other screens can reach it through the class. It is null when Play services are
	 * missing or CastContext.getSharedInstance throws, and every use here checks for that.
	 */
	public static CastContext castContext;
	/**
	 * Kept in step by CastSessionListener and filled in by onResume when still null, so it holds
	 * the current session across activity instances.
	 */
	public static CastSession castSession;
	private MenuItem castMenuItem;
	private MenuItem mediaRouteItem;
	private CastStateListener castStateListener;
	private final SessionManagerListener<CastSession> castSessionListener = new CastSessionListener();

	/**
	 * Position of the last selected tab, written by the tab listener set up in onCreate.
	 */
	int selectedTab;

	/**
	 * The AdColony interstitial fields are set by setupAdColonyInterstitial, and the held ad is
	 * replaced each time a request is filled.
	 */
	private AdColonyAdOptions adColonyInterstitialOptions;
	private AdColonyInterstitialListener adColonyInterstitialListener;
	private AdColonyInterstitial adColonyInterstitial;
	/**
	 * The AdColony banner options, listener and view are recreated on every showAdColonyBanner
	 * call. adColonyBanner keeps the last filled view so that it can be removed from adContainer.
	 */
	private AdColonyAdOptions adColonyBannerOptions;
	private AdColonyAdViewListener adColonyBannerListener;
	private AdColonyAdView adColonyBanner;

	/**
	 * Created in InterstitialLoadTask.doInBackground, loaded in its onPostExecute and shown by
	 * showInterstitial once loaded.
	 */
	InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When a blocked app is found, only the dialog is shown and none of the layout below is
		// set up, so sesion, viewPager and fabEvents stay null in that case.
		boolean blocked = AppUtils.checkBlockedApps(true,ActividadCanales.this);

		if(blocked){
			showUninstallDialog();
		}else{
			sesion = new WelcomePrefs(this);
			// On first use the welcome screen opens on top, but setup continues so that this
			// screen is ready when the user comes back.
			if (sesion.isFirstTimeWelcome()){
				startActivity(new Intent(getApplicationContext(),
						ActividadInicio.class));
			}

			// Initialises Google Mobile Ads before the banner and interstitial below are created.
			MobileAds.initialize(this, Constantes.getPUBID());

			// Unity Ads is initialised only for ad type 3. Its listener may call
			// showUnityInterstitial as soon as a placement is ready while adPending is true.
			if(Constantes.getPUBTIPO() == 3) {
				UnityAds.addListener(new UnityAdsListener());
				UnityAds.initialize(this,Constantes.getPUBUI(), false);
			}

			setContentView(R.layout.actividad_canales);

			fabEvents = findViewById(R.id.fab_eventos);
			// Hidden until channels exist. parseChannels and the cached path in ChannelLoadTask
			// show it again.
			fabEvents.hide();

			Toolbar toolbar = findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);

			// execute() runs onPreExecute on this thread at once, so the progress dialog exists
			// before anything else. The cached path posts setupTabs to the main thread, so it runs
			// only after onCreate returns, by which time viewPager has been assigned.
			new ChannelLoadTask(this,this).execute();

			FloatingActionButton fab = findViewById(R.id.fab);
			fab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Shares a fixed plain-text message through the system chooser, with an empty
					// subject line.
					Intent myIntent = new Intent(Intent.ACTION_SEND);
					myIntent.setType("text/plain");
					String body =
							"\uD83D\uDC4B\uD83D\uDC4B Hola, te comparto esta aplicaci\u00f3n que esta genial, puede ver: todo los canales deportivos totalmente gratis, " +
									"\uD83C\uDFA5\uD83D\uDCFA *Kick-Off* \uD83D\uDE0Ddisfruta y comparte \uD83E\uDD33\uD83E\uDD1D\uD83C\uDFFB " +
									"Disponible solo para \uD83D\uDCF1 Android \u27A1\u27A1 Click aqu\u00ed \uD83D\uDC47\uD83C\uDFFB\uD83D\uDC47\uD83C\uDFFB\uD83D\uDC47\uD83C\uDFFB https://sitio.example/apk-deportes/";
					String sub = "";
					myIntent.putExtra(Intent.EXTRA_SUBJECT, sub);
					myIntent.putExtra(Intent.EXTRA_TEXT, body);
					startActivity(Intent.createChooser(myIntent, "Compartir"));
				}
			});

			viewPager = findViewById(R.id.viewpager);

			DrawerLayout drawer = findViewById(R.id.drawer_layout);
			ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
					this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
			drawer.addDrawerListener(toggle);
			toggle.syncState();

			NavigationView navigationView = findViewById(R.id.nav_view);
			navigationView.setNavigationItemSelectedListener(this);

			TabLayout tabLayout = findViewById(R.id.tabs);
			tabLayout.setupWithViewPager(viewPager);

			// Only selection is tracked. Unselect and reselect need no action here.
			tabLayout
					.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
						@Override
						public void onTabSelected(TabLayout.Tab tab) {
							selectedTab = tab.getPosition();
						}

						@Override
						public void onTabUnselected(TabLayout.Tab tab) {}

						@Override
						public void onTabReselected(TabLayout.Tab tab) {}
					});

			// Opens the events list directly, without the first-time welcome check that the drawer
			// item applies.
			fabEvents.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(),
							ActividadListaEvento.class);
					startActivity(intent);
				}
			});

			// Shows the cast introduction whenever at least one cast device state other than
			// NO_DEVICES_AVAILABLE is reported. It is registered in onResume and removed in
			// onPause.
			castStateListener =
					new CastStateListener() {
						@Override
						public void onCastStateChanged(int state) {
							if (state != CastState.NO_DEVICES_AVAILABLE) {
								showCastIntroduction();
							}
						}
					};

			castContext = initCastContext(ActividadCanales.this);

			// Ads are on only when the configured flag is exactly the string "true". Any other
			// value, such as "TRUE", skips the banner and every interstitial path.
			if (Constantes.getPub().equals("true")){
				adView = new AdView(this);
				adView.setAdSize(AdSize.SMART_BANNER);
				adView.setAdUnitId(Constantes.getPUB02());

				AdRequest adRequest = new AdRequest.Builder().build();

				// A SMART_BANNER size was set just above, so this condition holds and the request
				// is sent.
				if (adView.getAdSize() != null || adView.getAdUnitId() != null) {
					adView.loadAd(adRequest);
				}

				// The AdView is added into the layout slot named adView, which is a LinearLayout,
				// not an AdView.
				LinearLayout layoutAds = findViewById(R.id.adView);
				layoutAds.addView(adView);

				adView.setAdListener(new AdListener() {

					public void onAdLoaded() {
					}

					// Banner fallback after the Google banner fails. Type 1 uses Appodeal and type
					// 2 uses AdColony, but only once adPending is false. Any other type uses
					// Unity.
					public void onAdFailedToLoad(int errorCode) {
						if(Constantes.getPUBTIPO() == 1) {
							showAppodealBanner();
						}else{
							if(Constantes.getPUBTIPO() == 2) {
								if (!adPending)
									showAdColonyBanner();
							}else{
								showUnityBanner();
							}
						}
					}

					public void onAdOpened() {
					}

					public void onAdClosed() {
					}

					public void onAdLeftApplication() {
					}
				});
			}

			// Built only when a CastContext was obtained, since CastPlayer needs a non-null
			// context.
			if(castContext != null) {
				new CastPlayer(castContext);
			}

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.principal, menu);

		// Looks up the settings item's view in the activity layout and opens the settings screen
		// when it is clicked.
		final View menuItem = findViewById(R.id.configuracion);

		menuItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), ActividadConfiguracion.class);
				startActivity(intent);
			}
		});

		// castMenuItem must be set before showCastIntroduction, which does nothing while the item
		// is null or hidden.
		castMenuItem = CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
		showCastIntroduction();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The search item is consumed here and triggers no action.
		if (id == R.id.accion_buscar) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back never closes the screen directly; it always goes through the exit confirmation.
		confirmExit();
	}

	public void confirmExit() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setMessage("\u00bfDeseas salir de Kick-Off?");
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Killing the process discards the static channels, adPending and castSession.
				// The next launch fetches channels again and tries another interstitial.
				moveTaskToBack(true);
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(1);
			}
		});
		alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	@SuppressWarnings("StatementWithEmptyBody")
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();
		Intent intent;

		// The events, settings and M3U-list items first send the user to ActividadInicio while the
		// welcome is still flagged as first time. The other items open their target directly.
		switch (id){
			case R.id.nav_eventos:
				intent = new Intent(getApplicationContext(),
						ActividadListaEvento.class);
				if (sesion.isFirstTimeWelcome()){
					startActivity(new Intent(getApplicationContext(),
							ActividadInicio.class));
				}else{
					startActivity(intent);
				}
				break;

			case R.id.nav_conf:
				intent = new Intent(getApplicationContext(),
						ActividadConfiguracion.class);
				if (sesion.isFirstTimeWelcome()){
					startActivity(new Intent(getApplicationContext(),
							ActividadInicio.class));
				}else{
					startActivity(intent);
				}
				break;

			case R.id.nav_preguntas:
				startActivity(new Intent(this, ActividadPreguntas.class));
				break;

			// The social items open their web addresses with ACTION_VIEW, leaving the choice of
			// app to the system.
			case R.id.nav_fb:
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://www.sitio.example/fb/"));
				startActivity(intent);
				break;

			case R.id.nav_ig:
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://www.portal.example/ig/"));
				startActivity(intent);
				break;

			case R.id.nav_tg:
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://www.sitio.example/tg/"));
				startActivity(intent);
				break;

			case R.id.nav_contacto:
				startActivity(new Intent(this, ActividadContacto.class));
				break;

			case R.id.nav_privacidad:
				startActivity(new Intent(this, ActividadPrivacidad.class));
				break;

			case R.id.nav_listas_m3u:
				intent = new Intent(getApplicationContext(),
						ActividadListaM3u.class);
				if (sesion.isFirstTimeWelcome()){
					startActivity(new Intent(getApplicationContext(),
							ActividadInicio.class));
				}else{
					startActivity(intent);
				}
				break;

			default:
				break;

		}

		// The drawer closes after every item, including unknown ones, and true is returned so the
		// item shows as selected.
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		drawer.closeDrawers();
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cast listeners are added in onResume and removed here, so they only receive events while
		// this screen is in the foreground.
		if (castContext != null) {
			castContext.removeCastStateListener(castStateListener);
			castContext.getSessionManager().removeSessionManagerListener(castSessionListener, CastSession.class);
		}
		// The blocked-app check runs again at pause, resume and restart. showUninstallDialog
		// ignores repeat calls while its dialog is already up.
		boolean blocked = AppUtils.checkBlockedApps(true,ActividadCanales.this);
		if(blocked){
			showUninstallDialog();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (castContext != null) {
			castContext.addCastStateListener(castStateListener);
			castContext.getSessionManager().addSessionManagerListener(castSessionListener, CastSession.class);
			// Picks up a session started from another screen or before this instance existed, but
			// only when the static field is empty.
			if (ActividadCanales.castSession == null) {
				ActividadCanales.castSession = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
			}
			// The media-route item is shown only while a connected session exists. It stays
			// untouched while the item is null.
			if (mediaRouteItem != null) {
				mediaRouteItem.setVisible(ActividadCanales.castSession != null && ActividadCanales.castSession.isConnected());
			}
		}
		boolean blocked = AppUtils.checkBlockedApps(true,ActividadCanales.this);
		if(blocked){
			showUninstallDialog();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		boolean blocked = AppUtils.checkBlockedApps(true,getApplicationContext());
		if(blocked){
			showUninstallDialog();
		}
	}

	/**
	 * Posts the dialog to the UI thread so it can be called from any lifecycle method. DESINSTALAR
	 * asks AppUtils to uninstall the blocked package and closes this screen. SALIR kills the
	 * process, which also clears the static state.
	 */
	private void showUninstallDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// While the dialog is showing, later calls add no second one.
				if (uninstallDialog != null && uninstallDialog.isShowing()) return;
				String message = "Nuestra aplicaci\u00f3n se mantiene gracias a la publicidad y "+Constantes.getAPPBLOCK()+" la esta bloqueando, por favor desinstala "+Constantes.getAPPBLOCK()+" y vuelve a iniciar la app, Gracias!" ;
				AlertDialog.Builder dialog = new AlertDialog.Builder(ActividadCanales.this);
				dialog.setMessage(message);
				dialog.setCancelable(false);
				dialog.setPositiveButton("DESINSTALAR", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						AppUtils.uninstallPackage(getApplicationContext(), Constantes.getPCKBLOCK());
						finish();
					}
				});
				dialog.setNegativeButton("SALIR", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						moveTaskToBack(true);
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(1);
					}
				});
				uninstallDialog = dialog.show();
			}
		});
	}

	/**
	 * Returns null until a response has been parsed in this process.
	 */
	public static Canal[] getChannels(){
		return channels;
	}

	/**
	 * Only start, resume and end change state. Each of them updates the static castSession and
	 * invalidates the options menu so that the cast button is rebuilt.
	 */
	private class CastSessionListener implements SessionManagerListener<CastSession> {
		@Override
		public void onSessionStarting(CastSession session) {
		}

		@Override
		public void onSessionStarted(CastSession session, String sessionId) {
			castSession = session;
			invalidateOptionsMenu();
		}

		@Override
		public void onSessionStartFailed(CastSession session, int error) {
		}

		@Override
		public void onSessionEnding(CastSession session) {
		}

		@Override
		public void onSessionEnded(CastSession session, int error) {
			// An end event for a different session does not clear the session currently being
			// tracked.
			if (session == castSession) {
				castSession = null;
			}
			invalidateOptionsMenu();
		}

		@Override
		public void onSessionResuming(CastSession session, String sessionId) {
		}

		@Override
		public void onSessionResumed(CastSession session, boolean wasSuspended) {
			castSession = session;
			invalidateOptionsMenu();
		}

		@Override
		public void onSessionResumeFailed(CastSession session, int error) {
		}

		@Override
		public void onSessionSuspended(CastSession session, int reason) {
		}
	}

	/**
	 * Returns null when checkGooglePlayServices fails, which may also show a Play services dialog,
	 * or when getSharedInstance throws.
	 */
	public CastContext initCastContext(Context context) {
		CastContext castContext = null;
		if (checkGooglePlayServices()) {
			try {
				castContext = CastContext.getSharedInstance(context);
			} catch (Exception e) {
				castContext = null;
			}
		}
		return castContext;
	}

	/**
	 * A ready placement triggers the interstitial only while adPending is true and ads are on.
	 * Start, finish and error all dismiss the loading dialog so it cannot stay over the ad or the
	 * tabs.
	 */
	private class UnityAdsListener implements IUnityAdsListener {

		@Override
		public void onUnityAdsReady(String placementId) {
			Log.d("UnityAdsss", "onUnityAdsReady");

			if(adPending) {
				if (Constantes.getPub().equals("true")){
					showUnityInterstitial();
				}
			}
		}

		@Override
		public void onUnityAdsStart(String placementId) {
			Log.d("UnityAdsss", "onUnityAdsStart");
			if(progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		@Override
		public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
			Log.d("UnityAdsss", "onUnityAdsFinish");
			if(progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		@Override
		public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
			Log.d("UnityAdsss", "onUnityAdsError");
			if(progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * All four callbacks only log, so a failed Unity banner leaves topBanner visible and empty.
	 */
	private class UnityBannerListener implements BannerView.IListener {

		@Override
		public void onBannerLoaded(BannerView bannerView) {
			Log.d("UnityAdsss", "onBannerLoaded");
		}

		@Override
		public void onBannerClick(BannerView bannerView) {
			Log.d("UnityAdsss", "onBannerClick");
		}

		@Override
		public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo) {
			Log.d("UnityAdsss", "onBannerFailedToLoad");
		}

		@Override
		public void onBannerLeftApplication(BannerView bannerView) {
			Log.d("UnityAdsss", "onBannerLeftApplication");
		}
	}

	/**
	 * Any overlay still showing is removed first, so at most one is on screen. The new one is
	 * built in a posted Runnable so it runs after the current menu or layout work, and it is
	 * skipped while the cast item is missing or hidden.
	 */
	private void showCastIntroduction() {
		if (introOverlay != null) {
			introOverlay.remove();
		}
		if (castMenuItem != null && castMenuItem.isVisible()) {
			new Handler().post(
					new Runnable() {
						@Override
						public void run() {
							// Showing cast introduction on the cast menu item.
							IntroductoryOverlay.Builder builder = new
									IntroductoryOverlay.Builder(ActividadCanales.this,
									castMenuItem);
							builder.setTitleText("Toca para transmitir contenido multimedia a tu Chromecast");
							builder.setOverlayColor(R.color.colorPrimary);
							// setSingleTime leaves it to the Cast framework to show this overlay
							// only once.
							builder.setSingleTime();
							builder.setOnOverlayDismissedListener(
									new IntroductoryOverlay.OnOverlayDismissedListener() {

										@Override
										public void onOverlayDismissed() {
											// Clearing the reference lets the next call skip
											// remove() on an overlay that is already gone.
											introOverlay = null;
										}
									});
							introOverlay = builder.build();
							introOverlay.show();
						}
					});
		}
	}

	/**
	 * Only configures AdColony with the app and interstitial zone IDs, builds the request options
	 * and creates the listener. The request itself is made by the caller, here the Google
	 * interstitial failure path.
	 */
	private void setupAdColonyInterstitial(){
		Log.d("AdColonyDemo", "interAdColony");

		AdColony.configure(this,
				new AdColonyAppOptions()
						.setUserID(Constantes.getUid())
						.setKeepScreenOn(true),
				Constantes.getPUBCI(), Constantes.getPUBC2());

		// Every request made with these options sends the same fixed user metadata.
		AdColonyUserMetadata metadata = new AdColonyUserMetadata()
				.setUserAge(26)
				.setUserEducation("bachelors_degree")
				.setUserGender(AdColonyUserMetadata.USER_MALE);

		adColonyInterstitialOptions = new AdColonyAdOptions()
				.setUserMetadata(metadata);

		// The listener is reused for every request, including the re-request in onExpiring, so the
		// adPending rule below applies to each fill.
		adColonyInterstitialListener = new AdColonyInterstitialListener() {
			@Override
			public void onRequestFilled(AdColonyInterstitial ad) {
				Log.d("AdColonyDemo","" + adPending);
				adColonyInterstitial = ad;

				// Only the first fill shows the interstitial, and only while adPending is true
				// and ads are enabled. Every later fill goes to the AdColony banner instead.
				if(adPending && Constantes.getPub().equals("true")) {
					adColonyInterstitial.show();
					adPending = false;
				}else{
					showAdColonyBanner();
				}

				if(progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				Log.d("AdColonyDemo", "onRequestFilled");
			}

			@Override
			public void onRequestNotFilled(AdColonyZone zone) {
				if(progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Log.d("AdColonyDemo", "onRequestNotFilled");
			}

			@Override
			public void onOpened(AdColonyInterstitial ad) {
				if(progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Log.d("AdColonyDemo", "onOpened");
			}

			// When the held ad expires, a new one is requested with this same listener. Its fill
			// then goes to the banner branch once adPending is false.
			@Override
			public void onExpiring(AdColonyInterstitial ad) {
				if(progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				AdColony.requestInterstitial(Constantes.getPUBC2(), this,
						adColonyInterstitialOptions);
				Log.d("AdColonyDemo", "onExpiring");
			}
		};
	}

	/**
	 * Returns true only for SUCCESS. Any other result is logged and, when Play services can offer
	 * one, an error dialog is shown.
	 */
	private boolean checkGooglePlayServices() {
		int googlePlayServicesCheck = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		switch (googlePlayServicesCheck) {
			case ConnectionResult.SUCCESS:
				Log.i("checkGooglePlayServices", GooglePlayServicesUtil.getErrorString(googlePlayServicesCheck));
				return true;
			default:
				Log.e("checkGooglePlayServices", GooglePlayServicesUtil.getErrorString(googlePlayServicesCheck));
				// No dialog exists for an error the user cannot resolve.
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(googlePlayServicesCheck, this, 1);
				if (dialog != null) dialog.show();
				return false;
		}
	}

	/**
	 * Shows Appodeal's banner inside the appodealBannerView slot of the layout.
	 */
	private void showAppodealBanner() {
		Log.d("mibanner","appo");

		Appodeal.setBannerViewId(R.id.appodealBannerView);
		Appodeal.show(this, Appodeal.BANNER_VIEW);

		Appodeal.isLoaded(Appodeal.BANNER);
	}

	/**
	 * Requests a 320x50 banner for the "Banner" placement, then adds it to topBanner and makes
	 * topBanner visible straight away, before the load finishes.
	 */
	private void showUnityBanner() {
		unityBanner = new BannerView(this, "Banner", new UnityBannerSize(320, 50));
		unityBanner.setListener(unityBannerListener);
		unityBanner.load();

		topBanner = findViewById(R.id.topBanner);
		topBanner.addView(unityBanner);
		topBanner.setVisibility(View.VISIBLE);
	}

	private void showAdColonyBanner() {
		Log.d("mibanner","adco");

		// The container is made visible before any ad is filled, so it stays visible but empty if
		// the request is not filled.
		adContainer = findViewById(R.id.ad_container);
		adContainer.setVisibility(View.VISIBLE);

		// Configures AdColony with the banner zone. setupAdColonyInterstitial configures it with
		// the interstitial zone.
		AdColony.configure(ActividadCanales.this, new AdColonyAppOptions(), Constantes.getPUBCI(), Constantes.getPUBC1());

		adColonyBannerListener = new AdColonyAdViewListener() {

			@Override
			public void onRequestFilled(AdColonyAdView ad) {

				// Each filled banner is added to the container and kept in adColonyBanner so that
				// the next call can remove it.
				adContainer.addView(ad);

				adColonyBanner = ad;
			}

			@Override
			public void onRequestNotFilled(AdColonyZone zone) {
				super.onRequestNotFilled(zone);
			}

			@Override
			public void onClicked(AdColonyAdView ad) {
				super.onClicked(ad);
			}

			@Override
			public void onOpened(AdColonyAdView ad) {
				super.onOpened(ad);
			}

			@Override
			public void onClosed(AdColonyAdView ad) {
				super.onClosed(ad);
			}

			@Override
			public void onLeftApplication(AdColonyAdView ad) {
				super.onLeftApplication(ad);
			}
		};

		// Removes the previously filled banner before a new request is made, so a refill does not
		// stack a second banner beside the first.
		if (adContainer.getChildCount() > 0) {
			adContainer.removeView(adColonyBanner);
		}

		requestAdColonyBanner();
	}

	private void requestAdColonyBanner(){
		adColonyBannerOptions = new AdColonyAdOptions();
		AdColony.requestAdView(Constantes.getPUBC1(), adColonyBannerListener, AdColonyAdSize.BANNER, adColonyBannerOptions);
	}

	private RelativeLayout adContainer;

	/**
	 * doInBackground only builds the ad and its listener. onPostExecute then loads it on the UI
	 * thread, and the listener decides when the pager gets its adapter.
	 */
	private class InterstitialLoadTask extends AsyncTask<Void, Integer, String> {

		protected String doInBackground(Void... params) {

			try {

				interstitialAd = new InterstitialAd(getApplicationContext());
				interstitialAd.setAdUnitId(Constantes.getPUB04());

				// Pauses the worker thread for 50 ms before the listener is attached. An interrupt
				// skips the listener, and onPostExecute still loads the ad.
				Thread.sleep(50);

				interstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						super.onAdClosed();
					}

					@Override
					public void onAdFailedToLoad(int errorCode) {
						super.onAdFailedToLoad(errorCode);
						// The fallback depends on the ad type. Type 1 shows an Appodeal
						// interstitial and clears adPending only if one was shown. Type 2
						// requests an AdColony interstitial only when none is held or the held one
						// has expired. Any other type tries Unity.
						if(Constantes.getPUBTIPO() == 1){
							boolean isAppodeal = Appodeal.show(ActividadCanales.this, Appodeal.INTERSTITIAL);
							if (isAppodeal) {
								adPending = false;
							}
							if(progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						}else{
							// For type 2 the AdColony setup runs on every failure, but a new
							// request is only made when no usable ad is held.
							if(Constantes.getPUBTIPO() == 2){
								setupAdColonyInterstitial();
								if (adColonyInterstitial == null ||
										adColonyInterstitial.isExpired()) {
									AdColony.requestInterstitial(Constantes.getPUBC2(), adColonyInterstitialListener,
											adColonyInterstitialOptions);
								}
							}else{
								showUnityInterstitial();
							}
						}

						// Whichever fallback runs, the tabs are attached now, so a failed Google
						// load never leaves the pager empty.
						viewPager.setAdapter(pagerAdapter);
					}

					@Override
					public void onAdLoaded() {
						if(progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						viewPager.setAdapter(pagerAdapter);
						// The loaded ad is shown right after the tabs are attached, so it appears
						// over the channel list.
						showInterstitial();
					}
				});


			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			return "All Done!";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitialAd.loadAd(adRequest);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 100) {
				interstitialAd.show();
			}
		}
	}

	/**
	 * Does nothing unless the ad has finished loading. Showing this Google interstitial leaves
	 * adPending unchanged, unlike the other networks.
	 */
	public void showInterstitial () {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (interstitialAd.isLoaded()) {
					interstitialAd.show();
				}
			}
		});
	}

	/**
	 * The "video" placement is shown only when Unity reports it ready, and only then is adPending
	 * cleared. Expects progressDialog to have been created by ChannelLoadTask, since it is not
	 * null-checked here.
	 */
	public void showUnityInterstitial() {
		if (UnityAds.isReady("video")) {
			Log.d("UnityAdsss","ejecutando...");
			UnityAds.show(ActividadCanales.this,"video");

			adPending = false;
		}

		if(progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Fetches the channel list and builds the tabs. onPreExecute shows the progress dialog,
	 * doInBackground picks the cache or the network, and parseChannels feeds setupTabs.
	 */
	private class ChannelLoadTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Context used only to create the progress dialog in onPreExecute.
		 */
		private Context context;
		CryptoHelper cipher = new CryptoHelper();

		public ChannelLoadTask(Context ctx,Activity activity) { this.context = ctx; }

		public void setupTabs(List<Canal> channelsList) {

			pagerAdapter = new ReloadableTabsAdapter(getSupportFragmentManager());

			String str = "Favoritos";
			pagerAdapter.addFragment(ChannelFragment.newInstance(channelsList, pagerAdapter, true), str, 0);

			int all = channelsList.size();
			str = "Todos ("+all+")";
			pagerAdapter.addFragment(ChannelFragment.newInstance(channelsList, pagerAdapter, true), str, 1);

			// While an interstitial is still owed and ads are on, the adapter is attached and the
			// dialog dismissed later by InterstitialLoadTask's callbacks. Otherwise both happen
			// here.
			if (adPending && Constantes.getPub().equals("true")) {
				new InterstitialLoadTask().execute();
			} else {
				viewPager.setAdapter(pagerAdapter);

				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		}

		/**
		 * Not cancelable, so the user must pick an action. Salir closes this screen. Reintentar
		 * restarts it with the same intent, which runs onCreate and a new ChannelLoadTask.
		 */
		private void showErrorDialog(){

			AlertDialog.Builder builder = new AlertDialog.Builder(ActividadCanales.this);
			builder.setTitle("\u00a1ERROR INESPERADO!");
			builder.setMessage("Por favor intente nuevamente o contacte al administrador");
			builder.setCancelable(false);
			builder.setNegativeButton("Salir",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							ActividadCanales.this.finish();
						}
					});
			builder.setPositiveButton("Reintentar", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					finish();
					startActivity(getIntent());
				}
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}

		/**
		 * The order matters because Volley's NoConnectionError is a subclass of NetworkError.
		 * Testing it first with TimeoutError gives it the "TimeoutError: " label instead of
		 * "NetworkError: ".
		 */
		private void showVolleyError(VolleyError error, ActividadCanales activity){
			// TimeoutError and NoConnectionError share the TimeoutError prefix. Any type not matched gets a plain "Error: "
			// prefix.
			if (error instanceof TimeoutError ||
					error instanceof NoConnectionError) {
				Toast.makeText(activity,
						"TimeoutError: "
								+ error.toString(),
						Toast.LENGTH_LONG).show();
			} else if (error instanceof AuthFailureError) {
				Toast.makeText(activity,
						"AuthFailureError: "
								+ error.toString(),
						Toast.LENGTH_LONG).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(activity,
						"ServerError: "
								+ error.toString(),
						Toast.LENGTH_LONG).show();
			} else if (error instanceof NetworkError) {
				Toast.makeText(activity,
						"NetworkError: "
								+ error.toString(),
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(activity, "Error: "
								+ error.toString(),
						Toast.LENGTH_LONG).show();
			}
		}

		/**
		 * Called from doInBackground off the main thread, and Volley delivers the response back on
		 * the main thread. A missing token or UID opens ActividadBienvenida, yet the request below
		 * is still built and sent.
		 */
		private void requestChannels () {

			if (TextUtils.isEmpty(Constantes.getTk()) ||
					TextUtils.isEmpty(Constantes.getUid())) {
				Intent intent = new Intent(
						getApplicationContext(),
						ActividadBienvenida.class);
				startActivity(intent);
			}

			// POSTs to the URL from Constantes.getCanales(). A success goes to parseChannels and a
			// network failure shows the error dialog and a toast.
			StringRequest channelRequest = new StringRequest(
					Request.Method.POST, Constantes.getCanales(),
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								parseChannels(response);
							} catch (JSONException e) {
								e.printStackTrace();
								showErrorDialog();
							}
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					showErrorDialog();
					showVolleyError(error,ActividadCanales.this);
				}
			}) {

				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();

					try {

						Date today = Calendar.getInstance().getTime();

						String serialize = "application/cliente";
						String uid = Constantes.getUid();
						String token = Constantes.getTk();
						String time = String.valueOf(today);

						String creds = serialize + "?" + token + "?" + time;

						params.put("tk", CryptoHelper.encode(cipher.encrypt(creds)));

						params.put("uid", CryptoHelper.encode(cipher.encrypt(uid)));

						return params;
					} catch (Exception err) {
						err.printStackTrace();
					}

					return null;
				}

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headers = new HashMap<String, String>();

					headers.put("pkg-name", AppUtils.encrypt(getPackageName(),ActividadCanales.this));

					headers.put("version", AppUtils.encrypt(Constantes.getV(),ActividadCanales.this));

					return headers;
				}

			};
			Volley.newRequestQueue(ActividadCanales.this).add(channelRequest);
		}

		/**
		 * Expects a JSON object holding a "canales" array. A response without it, or with text
		 * that is not valid JSON, raises a JSONException that is caught below and shows the error
		 * dialog.
		 */
		public void parseChannels (String response) throws JSONException {

			try {
				loadState = 1;

				JSONObject jsonObject = new JSONObject(response);

				JSONArray arr = jsonObject.getJSONArray("canales");

				// Stores the result in the static cache, so a later ChannelLoadTask in the same
				// process reuses it instead of making a new request.
				channels = gson.fromJson(arr.toString(),
						Canal[].class);

				fabEvents.show();

				if (loadState == 1) {
					if (channels != null) {

						List<Canal> channelsList = Arrays.asList(channels);
						KickoffDatabaseHelper db = new KickoffDatabaseHelper(ActividadCanales.this);

						// Each channel's flag is set both ways from the local favourites database,
						// so the flags match the database at the moment of parsing.
						for (Canal canal : channelsList) {
							if (db.isFavorite(canal.getId())) {
								canal.setFav(true);
							}else{
								canal.setFav(false);
							}
						}

						setupTabs(channelsList);
					}
				}
			} catch (JSONException e) {
				loadState = 0;
				e.printStackTrace();
				showErrorDialog();
			}

		}

		@Override
		protected Void doInBackground(Void... params) {

			// Cached path: no network call, and the flags keep the values from the last parse.
			// setupTabs is posted to the main thread because it builds fragments and touches
			// views.
			if (channels != null) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						List<Canal> channelsList = Arrays.asList(channels);
						setupTabs(channelsList);
						fabEvents.show();
					}
				});
			} else {
				// No cache yet, so the list is fetched from the server, and the tabs appear only
				// after the response is parsed.
				requestChannels();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The dialog is created before doInBackground, so every load and ad path has a dialog
			// to dismiss. showUnityInterstitial depends on it, since it does not check
			// progressDialog for null.
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Cargando contenido...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
}
