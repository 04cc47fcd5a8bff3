/*
 * Extends the S3 plugin's extension so its client talks to an S3-compatible host chosen by
 * datacenter, and carries the space (bucket) and channel (key prefix) that the equo tasks upload
 * to.
 */
package com.zenlerix.equo;

import com.amazonaws.services.s3.AmazonS3Client;

import jp.classmethod.aws.gradle.s3.AmazonS3PluginExtension;

import org.gradle.api.Project;

public class DOPluginExtension extends AmazonS3PluginExtension {
	private String datacenter="ams3";
	/**
	 * Null means no explicit space, and the publish and upload code then derives a name through
	 * EquoPlugin.spaceName.
	 */
	private String space;
	/**
	 * Used as the key prefix for uploads, for example rls/metadata.json and rls/repo/ with the
	 * default.
	 */
	private String channel="rls";

	public DOPluginExtension(Project project) {
		super(project);
	}

	@Override
	protected AmazonS3Client initClient() {
		// The one datacenter string serves as both host prefix and signing region, which keeps
		// endpoint and signature in step.
		AmazonS3Client client = (AmazonS3Client) super.initClient();
		client.setEndpoint("https://" + this.datacenter + ".digitaloceanspaces.com");
		client.setSignerRegionOverride(this.datacenter);
		return client;
	}

	/**
	 * @return the datacenter
	 */
	public String getDatacenter() {
		return datacenter;
	}

	/**
	 * @param datacenter the datacenter to set
	 */
	public void setDatacenter(String datacenter) {
		this.datacenter = datacenter;
	}

	/**
	 * @return the space
	 */
	public String getSpace() {
		return space;
	}

	/**
	 * @param space the space to set
	 */
	public void setSpace(String space) {
		this.space = space;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}
}
