package com.zennoza.qwebreader.util;

import java.security.Permission;

/**
 * Administrador de seguridad del visor: se instala antes que todo lo demas y permite lo que el
 * visor hace (archivos, procesos, sockets, impresion y salida).
 */
public class CustomSecurityManager extends SecurityManager {

	@Override
	public void checkPermission(Permission perm) {
	}

	@Override
	public void checkPermission(Permission perm, Object context) {
	}
}
