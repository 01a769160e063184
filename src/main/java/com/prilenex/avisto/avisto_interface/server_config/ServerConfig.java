/*
 * Serializable set of public fields: servername, username, password, directory and path settings,
 * queue names, toolname, and job counts. It has no logic.
 */
package com.prilenex.avisto.avisto_interface.server_config;

import java.io.Serializable;

public class ServerConfig implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String servername;
	public String username;
	public String password;
	public String jobDir;
	public String ldLibPath;
	public String gaussRoot;
	public String gaussExePath;
	public String qpath;
	public String qname;
	public String toolname;
	/**
	 * These three are Integer rather than int, so they stay null until set.
	 */
	public Integer bgJob;
	public Integer nodes;
	public Integer walltime;
	public String gaussSCRdir;
}
