/*
 * Passes IMEI-detail and chauffeur-deregistration requests to IMEIDetailRepository and keeps the
 * LiveData each request returns for the UI to observe. Each init method looks up the repository
 * through the Application, then stores what its call returns. The matching getter only returns
 * that stored field, so it yields null until its init method has run, and a later init call puts
 * in a new LiveData that earlier observers don't see.
 */
package com.lanbebex.carzonrent.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lanbebex.carzonrent.model.IMEIDetail;
import com.lanbebex.carzonrent.repository.IMEIDetailRepository;

public class IMEIdetailViewModel extends ViewModel {
    private MutableLiveData<IMEIDetail> imeidetailLivedata;
    private MutableLiveData<String> chauffeurDeregisterLivedata;
    /**
     * getIsUpdating overwrites this field before returning it, so this first instance is never
     * handed out.
     */
    private MutableLiveData<Boolean> isupdating = new MutableLiveData<>();
    private IMEIDetailRepository imeiDetailRepository;

    public void initIEMEIDetail(Application app, String imei, String token) {
        imeiDetailRepository = IMEIDetailRepository.getImeiDetailRepository(app);
        imeidetailLivedata = imeiDetailRepository.getImeiDetailMutableLiveData(imei, token);
    }

    public LiveData<IMEIDetail> getMutableLiveData() {
        return imeidetailLivedata;
    }

    public void initDeregisterChauffeur(Application app, String imei, String token, boolean isOnDuty) {
        imeiDetailRepository = IMEIDetailRepository.getImeiDetailRepository(app);
        chauffeurDeregisterLivedata = imeiDetailRepository.chauffeurDeRegister(imei, token, isOnDuty);
    }

    public LiveData<String> getDeRegisterChauffeur() {
        return chauffeurDeregisterLivedata;
    }

    public LiveData<Boolean> getIsUpdating(Application app) {
        imeiDetailRepository = IMEIDetailRepository.getImeiDetailRepository(app);
        isupdating = imeiDetailRepository.getIsUpdating();
        return isupdating;
    }
}
