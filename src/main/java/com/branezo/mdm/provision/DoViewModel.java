/*
 * Asks the server whether this device has been imported for management and publishes the answer as
 * a Boolean in isManageData. queryImportInfo sends the serial and two IMEI values as JSON. It runs
 * the call on the io scheduler and delivers results on the main thread, where setValue is allowed.
 * An imported response also stores its enroll and project codes in SPUtils before posting true.
 * Any other result code, a not-imported answer or an error posts false.
 */
package com.branezo.mdm.provision;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.branezo.routerservice.bean.ImportDeviceRequest;
import com.branezo.toolkit.bean.ApiResult;
import com.branezo.toolkit.bean.ImportDevice;
import com.branezo.toolkit.http.ApiService;
import com.branezo.toolkit.http.ResponseCode;
import com.branezo.toolkit.network.RetrofitHelper;
import com.branezo.toolkit.utils.DeviceUtils;
import com.branezo.toolkit.utils.GsonUtils;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.utils.SPUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class DoViewModel extends AndroidViewModel {

	private MutableLiveData<Boolean> isManageData = new MutableLiveData<>();

	public DoViewModel(Application application) {
		super(application);
	}

	public void queryImportInfo() {
		ImportDeviceRequest deviceRequest = new ImportDeviceRequest();
		deviceRequest.setDeviceId(DeviceUtils.getSerial());
		deviceRequest.setImei1(DeviceUtils.getImei(0));
		deviceRequest.setImei2(DeviceUtils.getImei(1));
		RequestBody requestBody =
				RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
						GsonUtils.toJson(deviceRequest));
		RetrofitHelper.instance().getApiService(ApiService.class)
				.isImportDevice(requestBody).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<ApiResult<ImportDevice>>() {
					@Override
					public void onSubscribe(@NonNull Disposable d) {
						LogUtils.i("isImportDevice onSubscribe");
					}

					@Override
					public void onNext(@NonNull ApiResult<ImportDevice> response) {
						// Data is read only after the result code equals SUCCESS. The codes are
						// stored before the LiveData update, so an observer that reacts to true
						// can already read them.
						if (response.getResult() == ResponseCode.SUCCESS) {
							LogUtils.i("isImportDevice onNext：" + response.getData().toString());
							if (response.getData().isImport()) {
								SPUtils.instance().put("key_enroll_code",
										response.getData().getEnrollCode());
								SPUtils.instance().put("key_project_code",
										response.getData().getProjectCode());
								isManageData.setValue(true);
							} else {
								isManageData.setValue(false);
							}
						} else {
							isManageData.setValue(false);
						}
					}

					@Override
					public void onError(@NonNull Throwable e) {
						LogUtils.i("isImportDevice onError：" + e.getMessage());
						// A network failure counts as not imported, so the activity still gets an
						// answer and moves on.
						isManageData.setValue(false);
					}

					@Override
					public void onComplete() {
						LogUtils.i("isImportDevice onComplete");
					}
				});

	}

	/**
	 * Returns the mutable LiveData itself; DoActivity only observes it.
	 */
	public MutableLiveData<Boolean> getIsManageData() {
		return isManageData;
	}
}
