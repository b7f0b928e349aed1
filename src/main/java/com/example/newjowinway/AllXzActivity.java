package com.example.newjowinway;

import net.tsz.afinal.FinalActivity;

public class AllXzActivity extends FinalActivity {
}
