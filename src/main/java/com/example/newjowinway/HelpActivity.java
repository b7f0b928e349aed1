package com.example.newjowinway;

import net.tsz.afinal.FinalActivity;

public class HelpActivity extends FinalActivity {
}
