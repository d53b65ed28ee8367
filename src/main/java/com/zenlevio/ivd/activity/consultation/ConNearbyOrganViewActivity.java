/*
 * Shows one site passed in as the serializable extra obj: its name, address, intro, and the
 * distance the list screen stored on it. The take button returns the site as an OK result and
 * closes; the list screen forwards that result to its own caller. The map button opens
 * ShowPlatAndRouteActivity with the site and the city extra received from the list, unless the
 * address is empty.
 */
package com.zenlevio.ivd.activity.consultation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.TopActivity;
import com.zenlevio.ivd.entity.base.Organ;

public class ConNearbyOrganViewActivity extends TopActivity{

    private Organ organ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.con_app_organ_view);
        initTopbar("站点详情");

        organ = (Organ)getIntent().getSerializableExtra("obj");

        initView();

        listener();
    }

    public void initView(){
        setViewText(R.id.con_app_organ_view_name, organ.getName());
        setViewText(R.id.con_app_organ_view_addr,organ.getAddr());
        String distanceText;
        // Same format as the list: above 1000 m, whole kilometres truncated, so 2500 gives "2km".
        if (organ.getDistance() > 1000) {
            int distance = organ.getDistance() / 1000;
            distanceText = distance + "km";
        } else {
            distanceText = organ.getDistance() + "m";
        }
        setViewText(R.id.con_app_organ_view_distance,distanceText);
        setViewText(R.id.con_app_organ_view_intro,organ.getIntro());
    }

    public void setViewText(int id,String text){
        ((TextView) findViewById(id)).setText(text);
    }

    public void listener(){
        findViewById(R.id.con_app_organ_view_door_take).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent data = new Intent();
                data.putExtra("obj",organ);
                setResult(RESULT_OK,data);
                finish();
            }
        });
        findViewById(R.id.con_app_organ_view_plat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ConNearbyOrganViewActivity.this,
                        ShowPlatAndRouteActivity.class);
                String addr = organ.getAddr();
                // An empty address shows a toast instead of opening the route screen.
                if (!"".equals(addr)) {
                    intent.putExtra("organ",organ);
                    // Passes on the city this screen was started with.
                    intent.putExtra("city",getIntent().getStringExtra("city"));
                    startActivity(intent);
                }
                else {
                    Toast.makeText(ConNearbyOrganViewActivity.this,
                            "医院地址为空，无法获取所在位置!", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
