package com.example.newjowinway;

import net.tsz.afinal.FinalActivity;

public class MineOrderListActivity extends FinalActivity {
}
