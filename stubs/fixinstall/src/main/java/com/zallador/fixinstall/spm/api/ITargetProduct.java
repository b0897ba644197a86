package com.zallador.fixinstall.spm.api;

/** Stand-in for com.zallador.fixinstall.spm.api.ITargetProduct: a product a fix applies to. */
public interface ITargetProduct {

    /** The product's id. */
    String getName();

    /** wMProduct.ID */
    String toPlainForm();
}
