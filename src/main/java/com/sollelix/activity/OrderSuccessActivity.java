/*
 * Confirms a submitted order by showing the number passed as the "number" extra; its button leads
 * to the order management screen.
 */
package com.sollelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.teldarel.soya.R;

public class OrderSuccessActivity extends BaseActivity {
    private String _orderNumber;
    private TextView _tv_orderNumber;
    private Button _btn_lookOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commit_success);
        initView();
    }

    public void initView() {
        _orderNumber = getIntent().getStringExtra("number");

        _tv_orderNumber = (TextView) findViewById(R.id.tv_orderNumber);
        // If the "number" extra is missing, string concatenation shows the prefix followed by
        // "null".
        _tv_orderNumber.setText("您的订单编号为:" + _orderNumber);

        _btn_lookOrder = (Button) findViewById(R.id.btn_lookOrder);
        _btn_lookOrder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderSuccessActivity.this, OrderManageActivity.class);
                OrderSuccessActivity.this.startActivity(intent);
                // Finishes so that pressing back from the order management screen does not return
                // to this confirmation.
                finish();
            }
        });

    }

}
