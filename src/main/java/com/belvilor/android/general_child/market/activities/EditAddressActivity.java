/*
 * A form for adding or editing a delivery address, returned to the caller once the server accepts
 * it. An address passed as "extra_address" prefills the fields; without one the form starts blank.
 * Tapping the area field loads province.json from assets on a worker thread into three nested
 * lists, then builds a three-column picker on the UI thread whose choice becomes the area text.
 * Saving checks the fields in order, disables the save action and posts them through
 * SaveAddressRequest. Its callbacks re-enable the action and, on success, finish with the saved
 * address.
 */
package com.belvilor.android.general_child.market.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.content.AddressContent;
import com.belvilor.android.general_child.market.model.Address;
import com.belvilor.android.general_child.market.model.AreaAddress;
import com.belvilor.android.general_child.ui.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;

import unnamed.ApiError;
import unnamed.AppUrls;
import unnamed.BaseApiTask;
import unnamed.CommonParams;
import unnamed.DeviceUiHelper;
import unnamed.NetworkUtils;
import unnamed.StringUtils;
import unnamed.ToastUtils;
import unnamed.ZipUtils;

public class EditAddressActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{

    private EditText recipientEdit;
    private EditText phoneEdit;
    private TextView areaView;
    private EditText addressEdit;
    private CheckBox defaultCheck;
    private TextView defaultView;

    /**
     * Null when adding. After a successful save it may be replaced by the server's copy.
     */
    private Address address;

    private OptionsPickerView pickerView;
    /**
     * Mirrors the checkbox through onCheckedChanged. This field, not the checkbox, is what gets
     * posted.
     */
    private boolean isDefault;
    /**
     * Set when the first area load starts, so repeated taps don't start more threads. Once
     * pickerView is non-null it takes over.
     */
    private boolean areaLoading;

    /**
     * Parallel lists indexed alike: cities.get(p) holds the city names of province p, and
     * areas.get(p).get(c) holds the area names of city c in that province.
     */
    private ArrayList<AreaAddress> provinces = new ArrayList<>();
    private ArrayList<ArrayList<String>> cities = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> areas = new ArrayList<>();

    public static void start(Activity activity,  Address address){
        Intent intent = new Intent(activity, EditAddressActivity.class);
        intent.putExtra("extra_address", address);
        // Uses the same request code 148 as the list screen, whose onActivityResult reloads on any
        // result.
        activity.startActivityForResult(intent, 148);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_edit_address_view);
        initViews();
    }

    private void initViews() {
        address = (Address) getIntent().getSerializableExtra("extra_address");
        titleBar.actionText.setVisibility(View.VISIBLE);
        titleBar.actionText.setText("保存");
        titleBar.actionText.setOnClickListener(this);
        titleBar.actionButton.setVisibility(View.GONE);
        titleBar.actionText.setTextColor(getResources().getColor(R.color.white));
        titleBar.titleText.setText("编辑收货地址");
        recipientEdit = (EditText) findViewById(R.id.et_recipient);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        areaView = (TextView) findViewById(R.id.tv_area_edit);
        addressEdit = (EditText) findViewById(R.id.et_address_detail);
        defaultCheck = (CheckBox) findViewById(R.id.cb_default_address);
        defaultView = (TextView) findViewById(R.id.tv_default_address);
        defaultView.setOnClickListener(this);
        // The listener is registered before fillForm, so checking the box from a default address
        // also sets isDefault.
        defaultCheck.setOnCheckedChangeListener(this);

        areaView.setOnClickListener(this);

        if(address != null){
            fillForm();
        }
    }

    private void fillForm(){
        recipientEdit.setText(address.recipient);
        phoneEdit.setText(address.tel);
        // The area field shows the stored province value, and a save posts this field's text as
        // province, so an edited address keeps its area text.
        areaView.setText(address.province);
        addressEdit.setText(address.address);
        defaultCheck.setChecked(address.isDefault);
    }

    @Override
    public String getPageName() {
        return "address_edit";
    }

    @Override
    public void onClick(View view) {
        if(view == areaView){
            showAreaPicker();
        }else if(view == titleBar.actionText){
            // Checks run in order and stop at the first failure, each showing one toast. Text is
            // trimmed, so spaces alone count as empty, and the detail needs at least five
            // characters after trimming.
            if(TextUtils.isEmpty(recipientEdit.getText().toString().trim())){
                ToastUtils.show("请填写收件人姓名");
            }else if(TextUtils.isEmpty(phoneEdit.getText().toString().trim())){
                ToastUtils.show("请填写收件人联系电话");
            }else if(!ToastUtils.isPhoneNumber(phoneEdit.getText().toString().trim())){
                ToastUtils.show("请输入正确的联系电话");
            }else if(TextUtils.isEmpty(areaView.getText().toString().trim())){
                ToastUtils.show("请选择所在地区");
            }else if(TextUtils.isEmpty(addressEdit.getText().toString().trim())){
                ToastUtils.show("请填写详细地址");
            }else if(addressEdit.getText().toString().trim().length() < 5){
                ToastUtils.show("详细地址不得少于5个字");
            }else{
                // Stays disabled until a request callback re-enables it, so repeated taps can't
                // post twice.
                titleBar.actionText.setClickable(false);
                new SaveAddressRequest().start(1,AddressContent.class);
            }
        }else if(view == defaultView){
            defaultCheck.setChecked(!defaultCheck.isChecked());
        }
    }

    private void showAreaPicker() {
        DeviceUiHelper.hideSoftInput(this, recipientEdit);
        if(pickerView == null){
            // Taps while the area data is still loading do nothing. The first tap's picker shows
            // itself once buildPicker runs.
            if(!areaLoading){
                areaLoading = true;
                loadAreaData();
            }
        }else{
            if(activity != null && !activity.isFinishing()){
                pickerView.show();
            }
        }
    }

    private void buildPicker() {
        pickerView = new OptionsPickerView.Builder(this, (options1, options2, options3, v) -> {
            // Joins the three picks with no separator: choices (0, 1, 2) give province 0's text,
            // then cities[0][1], then areas[0][1][2]. For a city with no areas the third entry is
            // the empty placeholder, so the text ends with the city name.
            String tx = provinces.get(options1).getPickerViewText() + cities.get(options1).get(options2)
                    + areas.get(options1).get(options2).get(options3);
            areaView.setText(tx);
        }).setDividerColor(getResources().getColor(R.color.color_99)).setTextColorCenter(0xFF000000)
            .setBgColor(getResources().getColor(R.color.main_bg)).setContentTextSize(20)
            .setCancelColor(getResources().getColor(R.color.black)).setSubmitColor(getResources().getColor(R.color.white))
            .setCancelText("取消").setSubmitText("完成").setTitleBg(R.drawable.bg_half_top_corner_tittle_bar)
            .setCancelBg(R.drawable.bg_corner_mbg_20).setSubmitBg(R.drawable.bg_corner_btn_green_20).build();
        // The lists must be filled before this call; loadAreaData posts buildPicker only after
        // filling all three.
        pickerView.setPicker(provinces, cities, areas);
        pickerView.show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.isDefault = isChecked;

    }

    class SaveAddressRequest extends BaseApiTask {

        private SaveAddressRequest() {}

        @Override
        protected void onSuccess(Object result) {
            handleSaveResult((AddressContent) result);
        }

        @Override
        protected String generalUrl() {
            return AppUrls.getInstance().updateAddressUrl;
        }

        @Override
        protected ArrayMap<String, String> getPostParams() {
            ArrayMap<String, String> params = CommonParams.createCommonParams();
            // The id is sent only for an existing address with a non-empty id, so a new address is
            // posted without addressId.
            if(address != null && StringUtils.isNotEmpty(address.id)){
                params.put("addressId", address.id);
            }
            params.put("recipient", recipientEdit.getText().toString().trim());
            params.put("tel", phoneEdit.getText().toString().trim());
            params.put("province", areaView.getText().toString().trim());
            params.put("address", addressEdit.getText().toString().trim());
            // Posted as "true" or "false".
            params.put("isDefault",String.valueOf(isDefault));
            return params;
        }

        @Override
        protected void onAuthFailure(int errorCode){
            // Auth failure, error and an unsuccessful result all show the same retry toast when
            // online and a connection toast when offline.
            if(NetworkUtils.isNetworkAvailable(activity)){
                ToastUtils.show("保存失败，请稍后重试");
            }else{
                ToastUtils.show("网络为连接");
            }
            titleBar.actionText.setClickable(true);
        }

        @Override
        protected void onError(int errorCode, ApiError error){
            if(NetworkUtils.isNetworkAvailable(activity)){
                ToastUtils.show("保存失败，请稍后重试");
            }else{
                ToastUtils.show("网络为连接");
            }
            titleBar.actionText.setClickable(true);
        }

        protected void handleSaveResult(AddressContent result){
            titleBar.actionText.setClickable(true);
            if (result != null && result.success) {
                Intent intent = new Intent();
                // Falls back to the local address when the response carries none; for a new
                // address that is still null.
                if(result.address != null){
                    address = result.address;
                }
                intent.putExtra("extra_address", address);
                setResult(RESULT_OK ,intent);
                finish();
            }else {
                if(NetworkUtils.isNetworkAvailable(activity)){
                    ToastUtils.show("保存失败，请稍后重试");
                }else{
                    ToastUtils.show("网络为连接");
                }
            }
        }
    }

    private void loadAreaData() {
        new Thread(() -> {
            // Runs off the UI thread. The three lists are filled here before runOnUiThread hands
            // them to buildPicker.
            String JsonData = ZipUtils.readAssetText(EditAddressActivity.this, "province.json");

            ArrayList<AreaAddress> jsonBean = parseAreas(JsonData);//用Gson 转成实体

                /**
                 * 添加省份数据
                 */
            provinces.addAll(jsonBean);
            for (int x = 0; x < jsonBean.size(); x++) {
                ArrayList<String> cityList = new ArrayList<>();//该省的城市列表（第二级）
                ArrayList<ArrayList<String>> provinceAreaList = new ArrayList<>();//该省的所有地区列表（第三极）

                for (int c = 0; c < jsonBean.get(x).city.size(); c++) {//遍历该省份的所有城市
                    cityList.add(jsonBean.get(x).city.get(c).name);//添加城市
                    ArrayList<String> cityAreaList = new ArrayList<>();//该城市的所有地区列表
                    // A city with no area list gets one empty entry, so the third picker column
                    // always has an item to select.
                    if (jsonBean.get(x).city.get(c).area == null
                            || jsonBean.get(x).city.get(c).area.size() == 0) {
                        cityAreaList.add("");
                    }else{
                        cityAreaList.addAll(jsonBean.get(x).city.get(c).area);
                    }
                    provinceAreaList.add(cityAreaList);//添加该省所有地区数据
                }

                    /**
                     * 添加城市数据
                     */
                cities.add(cityList);

                    /**
                     * 添加地区数据
                     */
                areas.add(provinceAreaList);
            }
            runOnUiThread(() -> buildPicker());
        }).start();
    }

    public ArrayList<AreaAddress> parseAreas(String result) {//Gson 解析
        ArrayList<AreaAddress> areas = new ArrayList<>();
        try {
            // Elements are converted one by one with Gson. Any exception, such as unparsable text
            // or a non-object element, stops the loop and returns the entries parsed so far,
            // possibly none.
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                AreaAddress area = gson.fromJson(data.optJSONObject(i).toString(), AreaAddress.class);
                areas.add(area);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return areas;
    }
}
