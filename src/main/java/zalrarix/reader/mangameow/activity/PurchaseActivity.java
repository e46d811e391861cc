package zalrarix.reader.mangameow.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import zalrarix.reader.mangameow.R;
import zalrarix.reader.mangameow.RestoreVersion;
import zalrarix.reader.mangameow.billing.IabHelper;
import zalrarix.reader.mangameow.billing.IabResult;
import zalrarix.reader.mangameow.billing.Purchase;

/**
 * Offers the full version. Buy runs the store's purchase flow; a completed purchase records the
 * full version as RestoreVersion does.
 */
public class PurchaseActivity extends BaseActivity {
	// the SKU RestoreVersion looks for
	private static final String SKU_FULL_VERSION = "manga_meow_full_version";
	private static final int REQUEST_PURCHASE = 10001;

	private IabHelper mHelper;
	private TextView tvMessage;
	private Button btnBuy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		addLeftMenu(this, toolbar);
		setTitle(TYPE_PURCHASE);
		tvMessage = (TextView) findViewById(R.id.tv_purchase_message);
		btnBuy = (Button) findViewById(R.id.btn_buy);
		btnBuy.setEnabled(false);

		mHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (result.isSuccess()) {
					btnBuy.setEnabled(true);
				} else {
					tvMessage.setText(result.getMessage());
				}
			}
		});
		btnBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHelper.launchPurchaseFlow(PurchaseActivity.this, SKU_FULL_VERSION, REQUEST_PURCHASE,
						purchaseFinishedListener, "");
			}
		});
	}

	private IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isFailure() || !SKU_FULL_VERSION.equals(purchase.getSku())) {
				tvMessage.setText(getString(R.string.purchase_failed) + " " + result.getMessage());
				return;
			}
			new RestoreVersion().saveDataFullversion(PurchaseActivity.this);
			tvMessage.setText(R.string.purchase_success);
			btnBuy.setEnabled(false);
		}
	};

	@Override
	protected int getCurrentTitleActivity() {
		return TYPE_PURCHASE;
	}
}
