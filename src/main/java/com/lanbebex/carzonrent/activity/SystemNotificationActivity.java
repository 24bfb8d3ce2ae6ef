/*
 * Lists the system messages the chauffeur has received. AlertActivity keeps the last five plain
 * push messages in the gcm_message preference as a JSON array of {id, message, date}; this screen
 * reads that array each time it comes to the front and hands it to SystemNotificationAdapter,
 * which sorts it newest first. With no stored message the list is hidden and a short text says so.
 */
package com.lanbebex.carzonrent.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.adapter.SystemNotificationAdapter;

import org.json.JSONArray;
import org.json.JSONException;

public class SystemNotificationActivity extends AppCompatActivity {

    private LanbeBexFactory mLanbeBexFactory;

    private ListView systemNotificationList;

    private TextView noNotificationText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_notification);
        mLanbeBexFactory = (LanbeBexFactory) getApplication();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.lanbebex_notification);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        systemNotificationList = findViewById(R.id.system_notification_list);
        noNotificationText = findViewById(R.id.system_notification_empty);
        noNotificationText.setText("No notifications received yet");
        mLanbeBexFactory.trackEvent("System Notification Screen", "Open", "System Notifications");
    }

    @Override
    protected void onResume() {
        super.onResume();
        showSystemMessages();
    }

    private void showSystemMessages() {
        JSONArray systemMessages = getStoredMessages();
        LanbeBexLogger.getInstance().getLog().info("SystemNotificationActivity::messages::" + systemMessages.length());
        if (systemMessages.length() == 0) {
            systemNotificationList.setVisibility(View.GONE);
            noNotificationText.setVisibility(View.VISIBLE);
        } else {
            noNotificationText.setVisibility(View.GONE);
            systemNotificationList.setVisibility(View.VISIBLE);
            systemNotificationList.setAdapter(new SystemNotificationAdapter(this, systemMessages));
        }
    }

    private JSONArray getStoredMessages() {
        String gcmMessage = mLanbeBexFactory.getPreferences().getString("gcm_message", null);
        if (gcmMessage == null) {
            return new JSONArray();
        }
        try {
            return new JSONArray(gcmMessage);
        } catch (JSONException e) {
            LanbeBexLogger.getInstance().getLog().error("SystemNotificationActivity::stored messages unreadable", e);
            return new JSONArray();
        }
    }
}
