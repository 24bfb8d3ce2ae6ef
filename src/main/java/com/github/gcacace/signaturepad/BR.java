package com.github.gcacace.signaturepad;

/**
 * Holds the data binding ids for the signature-pad module.
 */
public class BR {
     public static final int _all = 0;

     public static final int viewModel = 1;
}
