/*
 * Product detail page: start only launches when a product is given, and onCreate builds the shop
 * url from the product id, sourceRefer and the video's wid, if any, then loads it. initJsBridge
 * swaps in ProductBridge, which gives page script buy and add-to-cart calls. Both parse product
 * JSON, copy the opened product's video onto it and record analytics, then either broadcast a cart
 * refresh or start PayActivity. finish reopens the user market when sourceRefer is phome.
 */
package com.belvilor.android.general_child.web.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.market.activities.UserMarketActivity;
import com.belvilor.android.general_child.market.model.Product;
import com.belvilor.android.general_child.pay.ui.PayActivity;
import com.belvilor.android.general_child.ui.extendviews.CommonWebView;
import com.belvilor.android.general_child.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_child.web.bridge.BuyBridge;

import java.util.ArrayList;

import unnamed.Analytics;
import unnamed.ToastUtils;
import unnamed.JsonUtils;
import unnamed.AppUrls;

/**
 * 产品详情页
 *
 */
public class ProductDetailWebViewActivity extends BaseWebviewActivity {

  private Product product;

  /**
   * A null product starts nothing.
   */
  public static void start(Context context, Product product, String sourceRefer) {
    if (product != null) {
      Intent intent = new Intent(context, ProductDetailWebViewActivity.class);
      intent.putExtra("extra_product", product);
      intent.putExtra("source_refer", sourceRefer);
      context.startActivity(intent);
    }
  }


  @Override
  public String getPageName() {
    return "product_detail";
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setSwipeBackEnabled(false);
    // This must run before the url is built, which reads product.pid.
    initProduct();
    setContentView(R.layout.layer_product_detail_webview);
    webView = (CommonWebView) findViewById( R.id.common_webview);
    loadStatusView = (LoadStatusView) findViewById(R.id.load_status_view);
    // Example: pid 12, sourceRefer phome and video wid 34 append pid=12, &sourceRefer=phome and
    // &wid=34 to shopToyHtmlUrl; without a video the wid part is left off.
    String url = AppUrls.getInstance().shopToyHtmlUrl.concat("pid=" + product.pid);
    url = url.concat("&sourceRefer=" + sourceRefer);
    if (product.video != null) {
      url = url.concat("&wid=" + product.video.wid);
    }
    loadUrl(url);
  }


  private void initProduct() {
    product = (Product) getIntent().getSerializableExtra("extra_product");
  }

  @Override
  protected void onResume() {
    // info is empty when no product was read.
    Analytics.getInstance().track(new String[]{
            "refer:" + getPageName(),
            "info:" + (product != null ? product.pid : ""),
            "source:" + sourceRefer,
            "rseq:" + getReferSeq()
    });
    super.onResume();
  }

  @Override
  public void finish() {
    super.finish();
    // The market screen starts as this one closes, and only for the phome source.
    if ("phome".equals(sourceRefer)) {
      UserMarketActivity.start(this, getPageName());
    }
  }


  /**
   * The interface name matches the base one, so page script finds the buy methods on waqubridge.
   */
  @Override
  protected void initJsBridge() {
    bridge = new ProductBridge();
    webView.addJavascriptInterface(bridge, "waqubridge");
  }

  class ProductBridge extends BaseWebviewActivity.CommonBridge implements BuyBridge {

    private ProductBridge() {
      super();
    }

    @Override
    @JavascriptInterface
    public void addShopcart(String data) {
      // Unparsable or empty JSON gives null and the call does nothing, with no toast, unlike
      // doBuy.
      Product product = JsonUtils.fromJson(data, Product.class);
      if (product != null) {
        // Other screens listening for action_refresh_cart receive the added product in the
        // extra_product extra.
        Intent intent = new Intent("action_refresh_cart");
        // The video always comes from the product this screen opened with, replacing any video in
        // the JSON.
        product.video = ProductDetailWebViewActivity.this.product.video;
        intent.putExtra("extra_product", product);
        sendBroadcast(intent);

        // Example: pid 12, color red, model M tracks pids:12#color!red#model!M#pos!0#~, with pos
        // fixed at 0.
        StringBuilder builder = new StringBuilder();
        builder.append(product.pid + "#");
        builder.append("color" + "!" + product.color + "#");
        builder.append("model" + "!" + product.model + "#");
        builder.append("pos" + "!" + 0 + "#");

        Analytics.getInstance().track("add_cart", new String[]{
                "pids:" + builder + "~",
                "refer:" + getPageName()
        });

      }
    }

    @Override
    @JavascriptInterface
    public void doBuy(String data) {
      Product product = JsonUtils.fromJson(data, Product.class);
      if (product == null) {
        // A null parse is taken to mean no model was chosen, and the user is asked to pick one.
        ToastUtils.show("请选择商品的型号");
      } else {
        Analytics.getInstance().track("buy", new String[]{"pid:" + product.pid
                , "color:" + product.color, "model:" +
                product.model, "refer:" + getPageName()});

        // Buying from this page always passes a single-item list.
        ArrayList<Product> products = new ArrayList<Product>();
        product.video = ProductDetailWebViewActivity.this.product.video;
        products.add(product);


        // PayActivity is started from the activity's own context through startForResult.
        PayActivity.startForResult(ProductDetailWebViewActivity.this.activity, false, products, getPageName());

      }
    }
  }


}
