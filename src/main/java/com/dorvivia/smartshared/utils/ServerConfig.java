package com.dorvivia.smartshared.utils;

public class ServerConfig {
	public ServerConfig() {}
	
	public String getServerUrl() {
		return "http://apps.backend.example/4shared/4shared_v1.3.php";
	}	
}
