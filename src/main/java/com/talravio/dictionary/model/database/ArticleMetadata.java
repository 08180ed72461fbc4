/*
 * Immutable sync metadata for an article: a client id, server and client version numbers and an
 * update time. Each update method returns a new instance, so callers must keep the returned value.
 */
package com.talravio.dictionary.model.database;

public class ArticleMetadata
{
	private final String clientId;
	private final int serverVersionId;
	private final int clientVersionId;
	private final int updateTime;
	
	public ArticleMetadata(String clientId, int serverVersionId, int clientVersionId, int updateTime)
	{
		// A null client id is stored as empty, which getClientIdNumber reads as 0.
		this.clientId = clientId != null ? clientId : "";
		this.serverVersionId = serverVersionId;
		this.clientVersionId = clientVersionId;
		this.updateTime = updateTime;
	}

	public String getClientId()
	{
		return clientId;
	}
	
	public int getClientIdNumber()
	{
		// A non-numeric id makes Integer.parseInt throw NumberFormatException.
		if (clientId.length() > 0)
			return Integer.parseInt(clientId, 10);
		return 0;
	}

	public boolean hasClientId()
	{
		// Both "" and "0" count as having no client id.
		return getClientIdNumber() != 0;
	}

	public int getServerVersionId()
	{
		return serverVersionId;
	}

	public int getClientVersionId()
	{
		return clientVersionId;
	}

	public int getUpdateTime()
	{
		return updateTime;
	}

	public ArticleMetadata withClientId(String newClientId)
	{
		return new ArticleMetadata(newClientId, serverVersionId, clientVersionId, updateTime);
	}

	/**
	 * Takes the server version from the server, keeps the client version, and keeps the later of
	 * the two update times.
	 */
	public ArticleMetadata updateFromServerMetadata(ArticleMetadata serverMetadata)
	{
		return new ArticleMetadata(clientId, 
				serverMetadata.getServerVersionId(), 
				clientVersionId, 
				Math.max(updateTime, serverMetadata.getUpdateTime()));
	}

	/**
	 * Records a new client version and stamps the current Unix time.
	 */
	public ArticleMetadata updateFromClientMetadata(int newClientVersionId)
	{
		return new ArticleMetadata(clientId, 
				serverVersionId,
				newClientVersionId,
				UnixTimestampUtils.now());
	}

	/**
	 * Compares only the server-side fields and ignores the client id and client version.
	 */
	public boolean serverPartEquals(ArticleMetadata other)
	{
		return serverVersionId == other.getServerVersionId()
			   && updateTime == other.getUpdateTime();
	}
}
