/*
 * Shows the chauffeurs who can take a car's handover. The car id arrives in the "CAR_ID" intent
 * extra and is posted to the server through the app's shared Retrofit client, and the returned
 * list fills a RecyclerView. onCreate sets the layout and fetches the application-wide
 * LanbeBexFactory before initView runs, because initView finds the views and starts the request
 * that needs both. The reply comes back asynchronously, so the list stays empty until the callback
 * sets an adapter.
 */
package com.lanbebex.carzonrent.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.adapter.HandoverChauffeurListAdapter;
import com.lanbebex.carzonrent.listener.RestApi;
import com.lanbebex.carzonrent.model.RequestHandoverChauffeurListRes;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RequestHandoverActivity extends AppCompatActivity {

    private ImageView ivBackIcon;
    /**
     * May be null if the caller sent no "CAR_ID" extra; JSONObject.put with a null value drops the
     * key, so the request body is then just {}.
     */
    private String carId;
    private RecyclerView chauffeurRecycler;
    private LanbeBexFactory mLanbeBexFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.request_handover_activity);
        mLanbeBexFactory = (LanbeBexFactory) getApplication();
        // Read before initView, because initView starts the request that sends this id.
        carId = getIntent().getStringExtra("CAR_ID");
        initView();
        initViewEvents();
    }

    private void initView() {
        chauffeurRecycler = findViewById(R.id.requestHandoverRecycler);
        chauffeurRecycler.setLayoutManager(new LinearLayoutManager(this));
        ivBackIcon = findViewById(R.id.ivBackIcon);
        // The recycler is looked up before the request starts, so the callback can always attach
        // an adapter to it.
        initChauffeurListApi();
    }

    private void initViewEvents() {
        ivBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initChauffeurListApi() {
        JSONObject json = new JSONObject();
        // The key is a fixed non-null string, so put is not expected to throw here; any
        // JSONException is rethrown unchecked rather than sending a partial body.
        try {
            json.put("CarID", carId);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        // The JSON text, for example {"CarID":"42"}, is sent as the raw body under a
        // form-urlencoded content type, not as encoded form fields.
        RequestBody body =
                RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), String.valueOf(json));
        // The Gson-backed client turns the JSON reply into an ArrayList of
        // RequestHandoverChauffeurListRes.
        RestApi restApi = mLanbeBexFactory.getRetrofitClientForGson().create(RestApi.class);
        restApi.getHandOverChaffeurList(body).enqueue(new Callback<ArrayList<RequestHandoverChauffeurListRes>>() {
            @Override
            public void onResponse(Call<ArrayList<RequestHandoverChauffeurListRes>> call,
                    Response<ArrayList<RequestHandoverChauffeurListRes>> response) {
                // Non-2xx replies fall through with nothing shown.
                if (response.isSuccessful()) {
                    ArrayList<RequestHandoverChauffeurListRes> chauffeurList = response.body();
                    // An empty list gives a long toast and leaves the recycler without an adapter,
                    // so the screen stays blank.
                    if (chauffeurList.size() == 0) {
                        Toast.makeText(RequestHandoverActivity.this, "Chauffuer not available for this vendor", Toast.LENGTH_LONG).show();
                    } else {
                        // The adapter also receives carId, so each row has the car this handover
                        // is for.
                        HandoverChauffeurListAdapter adapter =
                                new HandoverChauffeurListAdapter(RequestHandoverActivity.this, chauffeurList, carId);
                        chauffeurRecycler.setAdapter(adapter);
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<RequestHandoverChauffeurListRes>> call, Throwable t) {
                Toast.makeText(RequestHandoverActivity.this, "Unable to load chauffeur list", Toast.LENGTH_LONG).show();
            }
        });
    }
}
