package com.example.newjowinway;

import net.tsz.afinal.FinalActivity;

public class WebViewActivity extends FinalActivity {
}
