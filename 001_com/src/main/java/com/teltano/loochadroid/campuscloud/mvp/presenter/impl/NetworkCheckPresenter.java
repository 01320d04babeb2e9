/*
 * Runs a four-row network diagnostic and reports each row's state to a ProgressView. startChecks
 * resets the rows and then either marks them failed when there is no connection, or starts a chain
 * of three loaders: CookieUrlTestLoader, HttpProbeLoader, then ServiceUrlTestLoader. Each finish
 * handler destroys its loader, turns the HTTP and status codes into a row message through
 * showResult, marks the next row and starts the next loader. The last step, showCarrierInfo, fills
 * row 4 and makes the view clickable again, which startChecks turned off.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.NetworkCheckContract;
import com.teltano.loochadroid.campuscloud.mvp.view.ProgressView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.http.method.HttpMethod;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.ServerAddressPool;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Properties;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;

public class NetworkCheckPresenter extends BasePresenter2<ProgressView> implements NetworkCheckContract<ProgressView>{

	static class CookieUrlTestLoader extends HTTPDataLoader {
		public CookieUrlTestLoader(Context ctx,NetworkCheckPresenter presenter){
			super(ctx,presenter);

		}

		public Void testCookieService() throws ConnectException, HttpException, HttpRequestStatusException {
			// Row 1 check: a GET to the web server's /network/test path, parsed as a
			// ServerResponse; the loader's wrapper carries the codes that onCookieTestFinished
			// reads.
			String cookieUrl = LoochaCookie.getWebServerUrl()+"/network/test";
			UrlConstant urlConstant = new UrlConstant(cookieUrl, HttpMethod.GET);
			NewBaseProcessor.queryFromCloud(null,urlConstant, null,ServerResponse.class);
            return null;
		}

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return testCookieService();
		}
		@Override
		public void onLoadFinished(Loader loader, Object o) {
			onLoadFinished(loader,(EntityWrapper<Void>) o);
		}

		@Override
		public void onLoadFinished(Loader loader, EntityWrapper o) {
			super.onLoadFinished(loader, o);
            ((NetworkCheckPresenter) (getPresenter())).onCookieTestFinished(loader,o);
		}
    }
	
	/**
	 * A null status code is passed on as an empty string, so showResult's string comparisons see
	 * "" rather than null.
	 */
	void onCookieTestFinished(Loader<EntityWrapper<Void>> loader,EntityWrapper<Void> result){
		this.destroyLoader(loader.getId());
		this.showResult(result.getHttpCode(), result.getStatusCode()==null?"":result.getStatusCode(), 1);
		getView().showProgressMessage(2, 2, "");
		// Row 2 is marked with state 2 just before its probe starts; the rows after it follow the
		// same pattern.
		this.restartLoader(R.id.id_check_2, null,new HttpProbeLoader(getContext(),this));
	}
	
	static class HttpProbeLoader extends HTTPDataLoader {
		public HttpProbeLoader(Context ctx,NetworkCheckPresenter presenter){
			super(ctx,presenter);


		}

		/**
		 * Row 2 check: a plain HttpURLConnection GET to the file server, returning the pair (HTTP
		 * code, body). The body is read only on code 200; any other code gives (code, "").
		 */
		public Pair<Integer, String>  probe() throws ConnectException, HttpException, HttpRequestStatusException{
			Pair<Integer, String> resultPair = null;
			HttpURLConnection conn = null;
			try{
				URL url = new URL(ServerAddressPool.getInstance().getFileServerAddress()+"/test/network/test");
				conn = (HttpURLConnection) url.openConnection();
				// Only the connect step is limited, to 5000 ms; a timeout there surfaces as
				// SocketTimeoutException and is mapped below.
				conn.setConnectTimeout(5 * 1000);
				conn.setRequestMethod("GET");
				int code = conn.getResponseCode();
				String result = "";
				if(code == 200){
					InputStream inputStream = conn.getInputStream();
						InputStreamReader ir = null;
						ir = new InputStreamReader(inputStream);
						int i = 0;
						// Reads in 1024-char chunks and appends each chunk, so a body of 1500
						// chars arrives as 1024 + 476.
						char[] c = new char[1024];
						try {
							while ((i = ir.read(c)) > 0) {
								String str = String.copyValueOf(c, 0, i) ;
								result = result + str;
								c = new char[1024];
							}
							resultPair = new Pair<Integer, String>(code, result);
						} catch (IOException e) {
						} finally {
							inputStream.close();
						}
					}else{
						resultPair = new Pair<Integer, String>(code,result);
					}
			}catch(Exception e){
				e.printStackTrace();
				// timeouts and unknown hosts are reported as negative codes
				if(e instanceof ConnectException){
					throw (ConnectException)e;
				}else if(e instanceof HttpException){
					throw (HttpException)e;
				}else if(e instanceof HttpRequestStatusException){
					throw (HttpRequestStatusException)e;
				}else if(e instanceof SocketTimeoutException){
					// Mapping: SocketTimeoutException to -8, ConnectionPoolTimeoutException to -6,
					// ConnectTimeoutException to -7, UnknownHostException to -5, each carried as a
					// ConnectException message. Other exception types are only printed, and the
					// method returns whatever resultPair holds, which is null if the pair was
					// never built.
					throw new ConnectException(String.valueOf(-8));
				}else if (e instanceof ConnectionPoolTimeoutException) {
					throw new ConnectException(String.valueOf(-6));
				} else if (e instanceof ConnectTimeoutException) {
					throw new ConnectException(String.valueOf(-7));
				}else if(e instanceof UnknownHostException){
					throw new ConnectException(String.valueOf(-5));
				}
			}finally{
				// The connection is released on every path, including the rethrows above.
				if(conn != null){
					conn.disconnect();
				}
			}
			return resultPair;
		}

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return probe();
		}
		@Override
		public void onLoadFinished(Loader loader, Object o) {
			onLoadFinished(loader,(EntityWrapper<Pair<Integer, String>>) o);
		}

		@Override
		public void onLoadFinished(Loader loader, EntityWrapper o) {
			super.onLoadFinished(loader, o);
            ((NetworkCheckPresenter) (getPresenter())).onProbeFinished(loader,o);
		}
    }
	
	/**
	 * The probe's own pair overrides the wrapper's codes: a 200 reply with body "0" becomes
	 * httpCode 200 and status "0", which showResult reports as state 0 with no message.
	 */
	void onProbeFinished(Loader<EntityWrapper<Pair<Integer, String>>> loader,EntityWrapper<Pair<Integer, String>> result){
		this.destroyLoader(loader.getId());
		if(result.getEntity()!=null){
			Pair<Integer, String> logPair = result.getEntity();
			result.setHttpCode(logPair.first);
			// An empty body leaves the wrapper's existing status code in place, as with a non-200
			// reply.
			if(!TextUtils.isEmpty(logPair.second)){
				result.setStatusCode(logPair.second);
			}
		}
		this.showResult(result.getHttpCode(), result.getStatusCode()==null?"":result.getStatusCode(), 2);
		getView().showProgressMessage(3, 2, "");
		this.restartLoader(R.id.id_check_3, null,new ServiceUrlTestLoader(getContext(),this));
	}
	
	static class ServiceUrlTestLoader extends HTTPDataLoader {
		public ServiceUrlTestLoader(Context ctx,NetworkCheckPresenter presenter){
			super(ctx,presenter);
		}

		public Void testService() throws ConnectException, HttpException, HttpRequestStatusException{
			// Row 3 check: the same /network/test request as row 1, but sent to the telecom server
			// address.
			String serviceUrl = ServerAddressPool.getInstance().getTelecomServerAddress()+"/network/test";
			UrlConstant urlConstant = new UrlConstant(serviceUrl, HttpMethod.GET);
			NewBaseProcessor.queryFromCloud(null,urlConstant, null,ServerResponse.class);
            return null;
		}

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return testService();
		}
		@Override
		public void onLoadFinished(Loader loader, Object o) {
			onLoadFinished(loader,(EntityWrapper<Void>) o);
		}

		@Override
		public void onLoadFinished(Loader loader, EntityWrapper o) {
			super.onLoadFinished(loader, o);
            ((NetworkCheckPresenter) (getPresenter())).onServiceTestFinished(loader,o);
		}
    }
	
	void onServiceTestFinished(Loader<EntityWrapper<Void>> loader,EntityWrapper<Void> result){
		this.destroyLoader(loader.getId());
		this.showResult(result.getHttpCode(), result.getStatusCode()==null?"":result.getStatusCode(), 3);
		getView().showProgressMessage(4, 2, "");
		// Row 4 is marked with state 2 just before carrier info runs; that step is local and ends
		// the chain.
		this.showCarrierInfo();
	}
	
	/**
	 * Also called straight from startChecks when there is no connection, so it always ends by
	 * re-enabling clicks.
	 */
	void showCarrierInfo(){
		if(!LoochaCookie.isLoggedIn()){
			getView().showProgressMessage(4, 1, "");
		}else{
			User user = LoochaCookie.getLoginUser();
			StringBuilder carrierInfo = new StringBuilder();
			// For a missing user or a city_id of 0 or less, no city or carrier text is added; the
			// third-login check below still runs.
			if(user != null && user.city_id > 0) {
				if(user.city_id > 0){
					try {
						Properties properties = new Properties();
						InputStream cityStream = getContext().getAssets().open("text/city.properties");
						try {
							properties.load(cityStream);
						} finally {
							cityStream.close();
						}
						// Properties.load reads the file as ISO-8859-1, so the value's bytes are
						// re-decoded as UTF-8. A missing key makes getProperty return null, and
						// the resulting exception is caught below, so the city is simply left out.
						String cityName = new String(properties.getProperty(String.valueOf(user.city_id)).getBytes("ISO-8859-1"), "UTF-8");
						if (!TextUtils.isEmpty(cityName)) {
							carrierInfo.append(getContext().getString(R.string.str_phone_number_city, cityName));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if(user.isTelecomUser()){
					carrierInfo.append(getContext().getString(R.string.str_phone_number_carrier_telecom));
				}else if(user.isUnicomUser()){
					carrierInfo.append(getContext().getString(R.string.str_phone_number_carrier_unicom));
				}else if(String.valueOf(4).equals(user.carrier)){
					carrierInfo.append(getContext().getString(R.string.str_phone_number_carrier_mobile));
				}
			}
			// A stored mobile containing an underscore adds the third-party-login note to the
			// text.
			if((LoochaCookie.getUserMobile()).indexOf("_")!=-1){
				carrierInfo.append(getContext().getString(R.string.str_third_login));
			}
			// Row 4 shows state 0 with all the text built so far, which may be empty.
			getView().showProgressMessage(4, 0, carrierInfo.toString());
		}
		getView().setClickable(true);
	}
	
	/**
	 * Maps one check result to a row state and message. With HTTP 200, status "0" gives state 0
	 * and no text, "997" gives state 1 with the safeguard text, and any other status gives state 0
	 * with that status shown. Code -1 is a timeout; -5, -6, -7 and -8, the values probe throws,
	 * get the unknown-error text with the code; any other code gives state 1 with both codes.
	 */
	void showResult(int httpCode,String statusCode,int view){
		if(httpCode == 200){
			if(TextUtils.equals("0", statusCode)){
				getView().showProgressMessage(view, 0, "");
			}else if(TextUtils.equals("997", statusCode)){
				getView().showProgressMessage(view, 1, getContext().getString(R.string.str_check_safeguard));
			}else{
				getView().showProgressMessage(view, 0, getContext().getString(R.string.str_check_other, statusCode));
			}
		}else if(httpCode == -1){
			getView().showProgressMessage(view, 1, getContext().getString(R.string.str_check_time_out));
		}else if(httpCode == -5 ||
				httpCode == -7 ||
				httpCode == -6 ||
				httpCode == -8){
			getView().showProgressMessage(view, 1, getContext().getString(R.string.str_un_known_error,String.valueOf(httpCode)));
		}else{
			getView().showProgressMessage(view, 1, getContext().getString(R.string.str_check_fail,httpCode,statusCode));
		}
	}

	@Override
	public void startChecks() {
		// Clicks stay off until showCarrierInfo finishes, so the checks cannot be started twice at
		// once.
		getView().setClickable(false);
		// Every row is first set to state 3 and cleared of text before any check runs.
		getView().showProgressMessage(1, 3, "");
		getView().showProgressMessage(2, 3, "");
		getView().showProgressMessage(3, 3, "");
		getView().showProgressMessage(4, 3, "");
		// Without a connection no loader runs: rows 1 to 3 get state 1 with the not-connected
		// text, and row 4 is still filled from local data.
		if(!NetworkUtils.isNetworkConnected(getContext())){
			String message =getContext().getString(R.string.str_network_not_open);
			getView().showProgressMessage(1, 1, message);
			getView().showProgressMessage(2, 1, message);
			getView().showProgressMessage(3, 1, message);
			showCarrierInfo();
		}else{
			getView().showProgressMessage(1, 2, "");
			this.restartLoader(R.id.id_check_1, null,
					new CookieUrlTestLoader(getContext(),this));
		}
		
	}

	@Override
	public void initUIData() {
		super.initUIData();
		// The checks run as soon as the UI data is set up, with no user action needed.
		startChecks();
	}

	@Override
	public String getHint() {
		return null;
	}

}
