package com.example.newjowinway;

import net.tsz.afinal.FinalActivity;

public class AddPassenger extends FinalActivity {
}
