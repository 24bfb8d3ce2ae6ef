/*
 * Loads all duty slips and deletes each one whose pickup time lies more than 24 hours in the past,
 * from the database and from the in-memory list alike. If slips remain, none is showing, and the
 * last one was shown over 90 seconds ago, it broadcasts to NotificationReceiver. It then
 * broadcasts lanbebex_update_time. A failure on one slip is logged and only that slip is skipped.
 * Any other failure is logged and skips the remaining steps. doWork reports success in every case.
 */
package com.lanbebex.carzonrent.service.taskservice;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.broadcast.NotificationReceiver;
import com.lanbebex.carzonrent.model.DutySlipInfo;
import com.lanbebex.carzonrent.util.Constants;
import com.j256.ormlite.dao.Dao;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class UpdateTimeJob extends Worker {

    public UpdateTimeJob(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        LanbeBexLogger.getInstance().getLog().info("UpdateTimeJob");
        doServiceCheckTime();
        return Result.success();
    }

    private void doServiceCheckTime() {
        try {
            LanbeBexFactory factory = (LanbeBexFactory) getApplicationContext().getApplicationContext();
            Dao<DutySlipInfo, Integer> dutySlipInfoDao = factory.getDutySlipInfoDao();
            List<DutySlipInfo> dutySlipInfos = dutySlipInfoDao.queryForAll();


            try {
                //clean up the old duties
                Iterator<DutySlipInfo> iterator = dutySlipInfos.iterator();
                while (iterator.hasNext()) {
                    DutySlipInfo dutySlipInfo = iterator.next();
                    try {
                    // The pickup time must match MM/dd/yyyy HH:mm in the device's default time
                    // zone. A slip that fails to parse is caught below, logged and kept.
                    DateFormat dateFormatter = new SimpleDateFormat("MM/dd/yyyy HH:mm");
                    Date date = dateFormatter.parse(dutySlipInfo.getPickupDateTime());
                    long diff = System.currentTimeMillis() - date.getTime();
                    // 1000*60*60*24 is 86,400,000 ms, one day, which fits in an int. A pickup at
                    // 09:00 yesterday, checked at 09:01 today, gives 86,460,000, so that slip is
                    // deleted.
                    if (diff > 1000 * 60 * 60 * 24) {
                        //clear it up
                        LanbeBexLogger.getInstance().getLog().debug("Not going to flash duty.. It's very old " + dutySlipInfo.getDutySlipNumber() + " | " + dutySlipInfo.getPickupDateTime());
                        dutySlipInfoDao.delete(dutySlipInfo);
                        // Removing through the iterator keeps the list matched with the database,
                        // so the size check below counts only remaining slips.
                        iterator.remove();
                    }
                    } catch (Throwable t) {
                        LanbeBexLogger.getInstance().getLog().error("UpdateTimeJob::Error while clearing old duty " + dutySlipInfo.getDutySlipNumber(), t);
                    }
                }
            } catch (Throwable e) {
                LanbeBexLogger.getInstance().getLog().error("UpdateTimeJob::Error while clearing old duties ", e);
            }


            if (!Constants.IS_DUTY_SLIP_SHOWING && dutySlipInfos != null && dutySlipInfos.size() > 0) {
                // 1000*60*1.5 is 90,000 ms, computed as a double. If the last slip was shown at
                // 10:00:00, a run at 10:01:31 sends the broadcast and a run at 10:01:29 does not.
                if (System.currentTimeMillis() - Constants.LAST_DUTY_SLIP_SHOWN_TIME> 1000*60*1.5) {
                    getApplicationContext().sendBroadcast(new Intent(factory, NotificationReceiver.class));
                }
            }

            // setAction replaces the constructor's action, so receivers must filter on
            // lanbebex_update_time.
            Intent intent = new Intent("UPDATE_TIME");
            intent.setAction("lanbebex_update_time");
            getApplicationContext().sendBroadcast(intent);
        } catch (Exception ex) {
            LanbeBexLogger.getInstance().getLog().error("UpdateTimeJob::Error while updating time ", ex);
        }
    }
}
