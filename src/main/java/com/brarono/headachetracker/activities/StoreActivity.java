/*
 * Sells the premium upgrade and subscriptions. It registers with the shared BillingManager, waits
 * for billing to be ready, and then refreshPurchaseState picks one of three screens: owned
 * premium, active subscription, or the purchase offer. Every billing callback ends in
 * refreshPurchaseState, so the screen is redrawn from BillingManager state rather than from the
 * callback arguments. For the offer, products are queried and sorted by price, then shown in a
 * bottom sheet. Each row there computes a per-month price and a saving against the cheapest
 * product, and a tap starts either a lifetime purchase or a subscription. Purchase outcomes are
 * logged to Firebase Analytics together with the screen's source tag.
 */
package com.brarono.headachetracker.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.brarono.headachetracker.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.List;

import billing.BillingManager;
import listener.BillingListener;
import locale.LocaleContextWrapper;
import store.BillingCallback;
import store.ProductDetails;
import app.headache.HeadacheUtils;

public class StoreActivity extends AppCompatActivity implements BillingListener {

    private LinearLayout storeContent;
    private LinearLayout purchaseButton;
    private LinearLayout errorLayout;
    private TextView purchaseButtonTitle;
    private TextView errorTitle;
    private TextView errorMessage;
    private ProgressBar progressBar;

    /**
     * Analytics tag read from the launching intent's "source" extra. It is null when the extra is
     * absent, and the purchase callbacks then replace it with "unknown".
     */
    private String sourceName;

    /**
     * Toggle states for the two expandable info sections, flipped by their click listeners. They
     * start collapsed whenever the activity is created.
     */
    private boolean analysisExpanded = false;
    private boolean medicationExpanded = false;

    /**
     * Wraps the base context with LocaleContextWrapper before resources are used, so strings
     * loaded later come from the wrapped context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    public void onPurchaseSuccess(String productId) {
        // The "source" extra is optional, so this falls back to "unknown" to keep the sub_source
        // parameter filled.
        if (sourceName == null) {
            sourceName = "unknown";
        }

        Bundle bundle = new Bundle();
        // usr_age is the value of HeadacheUtils.getInstallDays converted to a string.
        bundle.putString("usr_age", String.valueOf(HeadacheUtils.getInstallDays(this)));
        bundle.putString("sub_source", sourceName);
        FirebaseAnalytics.getInstance(this).logEvent("sub_success", bundle);

        // Re-reads BillingManager so the button switches to the owned or subscribed state after
        // the purchase.
        refreshPurchaseState();
    }

    @Override
    public void onBillingStatusChanged(boolean isReady, String errorMessage) {
        // Both arguments are ignored. refreshPurchaseState checks isBillingReady itself and shows
        // the error layout while billing is unavailable.
        refreshPurchaseState();
    }

    @Override
    public void onPurchaseError(int errorCode) {
        if (sourceName == null) {
            sourceName = "unknown";
        }

        Bundle bundle = new Bundle();
        bundle.putString("usr_age", String.valueOf(HeadacheUtils.getInstallDays(this)));
        bundle.putString("sub_source", sourceName);
        // Same event shape as sub_success, plus the numeric error code as a string.
        bundle.putString("sub_error", String.valueOf(errorCode));
        FirebaseAnalytics.getInstance(this).logEvent("sub_fail", bundle);

        refreshPurchaseState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.store_get_premium);

        sourceName = getIntent().getStringExtra("source");

        storeContent = findViewById(R.id.store_content);
        errorLayout = findViewById(R.id.error);
        errorTitle = findViewById(R.id.error_title);
        errorMessage = findViewById(R.id.error_message);
        progressBar = findViewById(R.id.progressBar);
        purchaseButtonTitle = findViewById(R.id.purchase_btn_title);
        purchaseButton = findViewById(R.id.purchase_btn);

        final LinearLayout analysisDetail = findViewById(R.id.analysis_detail_more_ll);
        final TextView analysisMoreButton = findViewById(R.id.analysis_info_more_btn);
        final LinearLayout medicationDetail = findViewById(R.id.medication_detail_more_ll);
        final TextView medicationMoreButton = findViewById(R.id.medication_info_more_btn);

        // Registering before connect lets the readiness callback reach onBillingStatusChanged,
        // which replaces the progress bar with content or an error.
        BillingManager.getInstance().addListener(this);
        if (!BillingManager.getInstance().isBillingReady()) {
            showOnlyView(progressBar);
            BillingManager.getInstance().connect(this);
        } else {
            // Billing is already connected, so purchases are refreshed and the screen is redrawn
            // at once. In the offer case, whatever view is showing stays until queryProducts calls
            // back.
            showOnlyView(progressBar);
            BillingManager.getInstance().refreshPurchases();
            refreshPurchaseState();
        }

        // more analysis info button
        analysisMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the flag and shows or hides the detail block, and the button
                // label mirrors the new state.
                if (!analysisExpanded) {
                    analysisExpanded = true;
                    analysisDetail.setVisibility(View.VISIBLE);
                    analysisMoreButton.setText("Less Info...");
                } else {
                    analysisExpanded = false;
                    analysisDetail.setVisibility(View.GONE);
                    analysisMoreButton.setText("More Info...");
                }
            }
        });

        // more medication usage info button
        medicationMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!medicationExpanded) {
                    medicationExpanded = true;
                    medicationDetail.setVisibility(View.VISIBLE);
                    medicationMoreButton.setText("Less Info...");
                } else {
                    medicationExpanded = false;
                    medicationDetail.setVisibility(View.GONE);
                    medicationMoreButton.setText("More Info...");
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.store, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        BillingManager.getInstance().disconnect();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action bar up arrow just finishes this screen, returning to whichever activity
        // opened it.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks in order: billing not ready shows the error layout, premium shows a gray owned label,
     * an active subscription makes the button open a cancellation help dialog, and otherwise
     * products are fetched asynchronously. Premium wins when both premium and a subscription are
     * reported.
     */
    private void refreshPurchaseState() {

        if (BillingManager.getInstance().isBillingReady()) {

            // they have the upgrade
            if (BillingManager.getInstance().hasPremium()) {

                purchaseButtonTitle.setText(getResources().getString(R.string.store_have_premium));
                purchaseButton.setBackgroundColor(ContextCompat.getColor(this, R.color.gray));
                showOnlyView(storeContent);
            }

            // they have a subscription
            else if (BillingManager.getInstance().hasActiveSubscription()) {

                purchaseButtonTitle.setText(R.string.cancel_subscription);
                purchaseButton.setBackground(ContextCompat.getDrawable(this, R.drawable.button_selector_orange));
                purchaseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(StoreActivity.this);
                        // The dialog only explains. The "Play Store" button opens the store's
                        // subscriptions page through an ACTION_VIEW intent, and the positive
                        // button just dismisses.
                        builder.setMessage("Subscription cancellation can be done from the Google Play Store App. This will cancel auto-renewal but you will still have access to the subscription features for the duration paid for.");
                        builder.setNegativeButton("Play Store", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // launch play store
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions")));
                            }
                        });
                        builder.setPositiveButton(R.string.cancel, null);
                        builder.show();
                    }
                });
                showOnlyView(storeContent);
            }

            // they dont have anything yet
            else {

                purchaseButtonTitle.setText(R.string.store_get_premium);
                purchaseButton.setBackground(ContextCompat.getDrawable(this, R.drawable.button_selector_orange));
                // The purchase click listener is set only inside onSuccess, after products arrive,
                // so the sheet is always built from the loaded list.
                BillingManager.getInstance().queryProducts(new BillingCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        final List<ProductDetails> products = (List<ProductDetails>) result;

                        // sort by price to get saved percentage
                        Collections.sort(products, new Comparator<ProductDetails>() {
                            @Override
                            public int compare(ProductDetails o1, ProductDetails o2) {
                                return Double.compare(o1.price, o2.price);
                            }
                        });

                        purchaseButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showSubscriptionSheet(products);
                            }
                        });
                        showOnlyView(storeContent);
                    }

                    @Override
                    public void onError(Object error) {
                        // A query failure shows the same load-failure message as unavailable
                        // billing.
                        errorTitle.setText(getString(R.string.error));
                        errorMessage.setText(getString(R.string.store_error_failed_load));
                        showOnlyView(errorLayout);
                    }
                });
            }

        } else {

            // error occured
            errorTitle.setText(getString(R.string.error));
            errorMessage.setText(getString(R.string.store_error_failed_load));
            showOnlyView(errorLayout);
        }
    }

    /**
     * Fills one sheet row. An index of 1, 2 or 3 maps to 3, 6 or 12 months, which turns the
     * product price into a per-month price and a saving against monthlyBasePrice. Any other index
     * shows the full price as "/month" with an empty saving, and index 4 also hides the
     * description line.
     */
    private void bindSubscriptionOption(final ProductDetails product, double monthlyBasePrice, int index, View root, final BottomSheetDialog sheet) {
        final TextView subTitle = root.findViewById(R.id.sub_title);
        TextView subDiscount = root.findViewById(R.id.sub_discount);
        final TextView subPrice = root.findViewById(R.id.sub_price);
        TextView subDescription = root.findViewById(R.id.sub_description);

        String discount = "";
        double monthlyPrice = 0.00;
        String monthlyPriceStr = "";

        // get name
        String subscriptionName = product.title.split("[(]")[0];

        // get savings and price per month
        if (index > 0 && index < 4) {

            int months = 1;

            if (index == 1) {
                months = 3;
            } else if (index == 2) {
                months = 6;
            } else if (index == 3) {
                months = 12;
            }

            // Example with base 4.99 and a 6-month price of 23.94: 23.94 / 6 = 3.99, which stays
            // 3.99 after rounding. The saving is (1 - 3.99 / 4.99) * 100 ≈ 20.04, passed to
            // formatNumber with 0 as its second argument. MathContext(3) keeps three significant
            // digits, so 125.46 per month would show as 125.00.
            monthlyPrice = new BigDecimal(product.price / months).round(new MathContext(3)).doubleValue();
            discount = "(Save " + HeadacheUtils.formatNumber((1.0d - ((product.price / months) / monthlyBasePrice)) * 100, 0, false) + "%)";
            // The symbol comes from java.util.Currency for the product's currency code.
            // String.format uses the default locale, so the decimal separator follows the device.
            monthlyPriceStr = Currency.getInstance(product.currencyCode).getSymbol()+ String.format("%.02f", monthlyPrice) + " /month";
        } else {
            monthlyPriceStr = Currency.getInstance(product.currencyCode).getSymbol() + String.format("%.02f", product.price)+ " /month";
        }

        // monthly plans are simplified
        if (index == 4) {
            subDescription.setVisibility(View.GONE);
        } else {
            subDescription.setVisibility(View.VISIBLE);
        }

        subTitle.setText(subscriptionName);
        subDescription.setText(monthlyPriceStr);
        // Only sub_discount is null-checked; the other three views must exist in every row.
        if (subDiscount != null) {
            subDiscount.setText(discount);
        }
        subPrice.setText(product.formattedPrice);

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The lifetime product is matched by id, ignoring case, and bought as a one-time
                // purchase; every other id goes through subscribe. Results arrive later through
                // onPurchaseSuccess or onPurchaseError.
                if (product.productId.equalsIgnoreCase("ht_premium_lifetime")) {
                    BillingManager.getInstance().purchaseLifetime(product.productId, StoreActivity.this);
                } else {
                    BillingManager.getInstance().subscribe(product.productId, StoreActivity.this);
                }
                sheet.dismiss();
            }
        });
    }

    /**
     * Precondition: products holds at least five entries sorted by ascending price, or List.get
     * throws IndexOutOfBoundsException. The cheapest price is the base for rows 2 to 4. Row 5 gets
     * a base of 0, which bindSubscriptionOption never reads for index 4.
     */
    public void showSubscriptionSheet(List<ProductDetails> products) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        // Inflated without a parent because the sheet supplies the container through
        // setContentView.
        @SuppressLint("InflateParams")
        View sheetView = getLayoutInflater().inflate(R.layout.view_bottom_sheet, null);

        View subButton1 = sheetView.findViewById(R.id.sub_1_btn);
        View subButton2 = sheetView.findViewById(R.id.sub_2_btn);
        View subButton3 = sheetView.findViewById(R.id.sub_3_btn);
        View subButton4 = sheetView.findViewById(R.id.sub_4_btn);
        View subButton5 = sheetView.findViewById(R.id.sub_5_btn);

        // loading products
        bindSubscriptionOption(products.get(0), products.get(0).price, 0, subButton1, bottomSheetDialog);
        bindSubscriptionOption(products.get(1), products.get(0).price, 1, subButton2, bottomSheetDialog);
        bindSubscriptionOption(products.get(2), products.get(0).price, 2, subButton3, bottomSheetDialog);
        bindSubscriptionOption(products.get(3), products.get(0).price, 3, subButton4, bottomSheetDialog);
        bindSubscriptionOption(products.get(4), 0, 4, subButton5, bottomSheetDialog);

        bottomSheetDialog.setContentView(sheetView);
        bottomSheetDialog.show();
    }

    /**
     * Hides the three sections, then shows the given view. Passing null leaves all three hidden.
     */
    private void showOnlyView(View view) {
        progressBar.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        storeContent.setVisibility(View.GONE);

        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

}
