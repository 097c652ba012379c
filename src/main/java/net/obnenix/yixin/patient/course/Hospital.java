/*
 * Loads each level of the location list on its own worker thread and shows it in lv. Each level
 * has a Runnable that builds a URLServer with that level's Handler and requests the list for the
 * names picked so far. The Handler maps the reply onto a bean field with Gson and sets a new
 * adapter that reads that bean. The click listener tells the level from the adapter's class,
 * stores the picked name in province, city or county, and starts the next Runnable. The adapter
 * type is the only state that marks how far the user has got.
 */
package net.obnenix.yixin.patient.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import net.obnenix.yixin.patient.AppToolKit;
import net.obnenix.yixin.patient.NewBean.CityBean;
import net.obnenix.yixin.patient.NewBean.CountryBean;
import net.obnenix.yixin.patient.NewBean.HospitalBean;
import net.obnenix.yixin.patient.NewBean.ProVinceBean;
import net.obnenix.yixin.patient.R;
import net.obnenix.yixin.patient.service.URLServer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a drill-down picker sharing one ListView: province, then city, then county, then
 * hospital. Each click records the level whose list is shown and fetches the list below it.
 * The last click returns result code 1 with the hospital name under "Hospital" and its id under
 * "HospitalId".
 */
public class Hospital extends Activity {

    private ListView lv;
    private Thread mThread;
    private ProVinceBean proVinceBean;
    /**
     * Picked names that later requests send. Each one is set on the UI thread before Thread.start,
     * and that ordering makes the value visible to the worker that reads it.
     */
    private String province;
    private String city;
    private String county;
    private CityBean cityBean;
    private CountryBean countryBean;
    private HospitalBean hospitalBean;
    /**
     * Created as a field initializer, so it binds to the looper of the thread that constructs the
     * activity, and its messages are handled there.
     */
    private Handler getProvinceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    execute(msg);
                    break;
                default:
                    break;
            }
        }

        private void execute(Message msg) {
            try {
                JSONObject resultJson = new JSONObject(msg.obj.toString());
                Log.i("测试省市信息",resultJson.toString());
                // Only this level shows a toast for a failure code. The city, county and hospital
                // handlers ignore it, and the previous list stays on screen.
                if (resultJson.get("code").toString().equals("0")) {
                    Gson gson = new Gson();
                    // The whole reply, including code, is mapped onto ProVinceBean. Its
                    // result.provinceList is the list that ProvinceAdapter shows and the click
                    // listener indexes.
                    proVinceBean = gson.fromJson(resultJson.toString(), ProVinceBean.class);
                    lv.setAdapter(new ProvinceAdapter());
                } else {
                    Toast.makeText(getApplication(), "获得信息失败", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    private Runnable getProvince = new Runnable() {

        @Override
        public void run() {
            URLServer server = new URLServer(getProvinceHandler);
            server.getProvinceList(AppToolKit.token);
        }
    };
    private Handler getCityHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    excute(msg);
                    break;

                default:
                    break;
            }
        }

        private void excute(Message msg) {
            try {
                JSONObject msgJson = new JSONObject(msg.obj.toString());
                if (msgJson.get("code").toString().equals("0")) {
                    Gson gson = new Gson();
                    // cityBean is assigned before CityAdapter is set because the adapter reads the
                    // field on every call and keeps no copy.
                    cityBean = gson.fromJson(msgJson.toString(), CityBean.class);
                    lv.setAdapter(new CityAdapter());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Reads province at run time, so it must only be started after the click listener has set it.
     */
    private Runnable getCityInfo = new Runnable() {

        @Override
        public void run() {
            URLServer server = new URLServer(getCityHandler);
            server.getCityList(AppToolKit.token, province);
        }
    };
    private Handler getCountyHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    excute(msg);
                    break;

                default:
                    break;
            }
        }

        private void excute(Message msg) {
            try {
                JSONObject msgJson = new JSONObject(msg.obj.toString());
                if (msgJson.get("code").toString().equals("0")) {
                    Gson gson = new Gson();
                    countryBean = gson.fromJson(msgJson.toString(), CountryBean.class);
                    lv.setAdapter(new CountryAdapter());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    private Handler getHospitalHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    excute(msg);
                    break;

                default:
                    break;
            }
        }

        private void excute(Message msg) {
            try {
                JSONObject msgJson = new JSONObject(msg.obj.toString());
                if (msgJson.get("code").toString().equals("0")) {
                    Gson gson = new Gson();
                    hospitalBean = gson.fromJson(msgJson.toString(), HospitalBean.class);
                    lv.setAdapter(new HospitalAdapter());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    private Runnable getHospitalList = new Runnable(){
        @Override
        public void run() {
            URLServer server = new URLServer(getHospitalHandler);
            // Sends all three picked names: county from the latest click, and province and city
            // from earlier ones.
            server.getHospitalList(AppToolKit.token, province, city, county);
        }
    };
    /**
     * Paired with getCountyHandler, whose bean and adapter are countryBean and CountryAdapter.
     */
    private Runnable getCountryList = new Runnable() {

        @Override
        public void run() {
            URLServer server = new URLServer(getCountyHandler);
            server.getCountyList(AppToolKit.token, province, city);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_hospital);
        lv = (ListView) findViewById(R.id.hospital_lv);

        // Only the province list is requested here. Every later level is requested from the click
        // listener.
        mThread = new Thread(getProvince);
        mThread.start();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The current level is the one whose list is shown, so a tap before the next list
                // arrives, or after its request failed, picks again at the same level. The
                // position is taken from that level's bean.
                if (parent.getAdapter() instanceof ProvinceAdapter) {
                    // For example, tapping row 2 of the province list stores
                    // proVinceBean.result.provinceList.get(2).name and starts getCityInfo. The
                    // list keeps showing provinces until getCityHandler sets CityAdapter.
                    province = proVinceBean.result.provinceList.get(position).name;
                    mThread = new Thread(getCityInfo);
                    mThread.start();
                } else if (parent.getAdapter() instanceof CityAdapter) {
                    city = cityBean.result.cityList.get(position).name;
                    mThread = new Thread(getCountryList);
                    mThread.start();
                } else if (parent.getAdapter() instanceof CountryAdapter) {
                    county = countryBean.result.countyList.get(position).name;
                    mThread = new Thread(getHospitalList);
                    mThread.start();
                } else {
                    //数据都拿到了
                    Intent intent = new Intent();
                    // Reached for HospitalAdapter, the only other adapter type lv is given. The
                    // position indexes the same list that adapter shows.
                    intent.putExtra("Hospital", hospitalBean.result.hospitalList.get(position).name);
                    intent.putExtra("HospitalId", hospitalBean.result.hospitalList.get(position).id);
                    Log.i("测试数据",""+hospitalBean.result.hospitalList.get(position).id);
                    // A caller must check for result code 1 to read the two extras. finish returns
                    // to it right after.
                    setResult(1, intent);
                    finish();
                }
            }
        });
    }

    /**
     * Like the three adapters below, it reads its bean field on every call rather than holding the
     * list, and it uses the row position as the item id.
     */
    public class HospitalAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Safe to call here because this adapter is only created in getHospitalHandler, right
            // after hospitalBean is assigned.
            return hospitalBean.result.hospitalList.size();
        }

        @Override
        public Object getItem(int position) {
            return hospitalBean.result.hospitalList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // All four adapters inflate the same item_text layout, so a recycled row from any
            // level can be reused by any other.
            if (view == null) {
                view = View.inflate(getApplication(), R.layout.item_text, null);
            }
            TextView tv = (TextView) view.findViewById(R.id.tv_data_hospital);
            tv.setText(hospitalBean.result.hospitalList.get(position).name);

            return view;
        }
    }

    /**
     * County level: its rows come from countryBean.result.countyList.
     */
    private class CountryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return countryBean.result.countyList.size();
        }

        @Override
        public Object getItem(int position) {
            return countryBean.result.countyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = View.inflate(getApplication(), R.layout.item_text, null);
            }
            TextView tv = (TextView) view.findViewById(R.id.tv_data_hospital);
            tv.setText(countryBean.result.countyList.get(position).name);
            return view;
        }
    }

    /**
     * City level: its rows come from cityBean.result.cityList, filled by getCityHandler.
     */
    private class CityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cityBean.result.cityList.size();
        }

        @Override
        public Object getItem(int position) {
            return cityBean.result.cityList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = View.inflate(getApplication(), R.layout.item_text, null);
            }
            TextView tv = (TextView) view.findViewById(R.id.tv_data_hospital);
            tv.setText(cityBean.result.cityList.get(position).name);
            return view;
        }
    }

    /**
     * First level shown: its rows come from proVinceBean.result.provinceList, set once the first
     * request succeeds.
     */
    private class ProvinceAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return proVinceBean.result.provinceList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;

            if (view == null) {
                view = View.inflate(getApplication(), R.layout.item_text, null);
            }
            TextView tv = (TextView) view.findViewById(R.id.tv_data_hospital);
            tv.setText(proVinceBean.result.provinceList.get(position).name);
            return view;
        }

        @Override
        public Object getItem(int position) {
            return proVinceBean.result.provinceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }


}
