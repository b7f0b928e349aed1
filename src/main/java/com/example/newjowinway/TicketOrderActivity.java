package com.example.newjowinway;

import net.tsz.afinal.FinalActivity;

public class TicketOrderActivity extends FinalActivity {
}
