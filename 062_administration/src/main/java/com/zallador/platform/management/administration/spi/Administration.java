package com.zallador.platform.management.administration.spi;

public interface Administration {
}
