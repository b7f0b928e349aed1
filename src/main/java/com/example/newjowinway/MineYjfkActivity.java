package com.example.newjowinway;

import net.tsz.afinal.FinalActivity;

public class MineYjfkActivity extends FinalActivity {
}
