package com.example.newjowinway;

import net.tsz.afinal.FinalActivity;

public class EditPassenger extends FinalActivity {
}
