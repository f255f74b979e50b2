package com.welmelio.wazypark.model;

public class PaymentTPV {
}
