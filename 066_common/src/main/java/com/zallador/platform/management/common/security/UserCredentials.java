package com.zallador.platform.management.common.security;

import com.zallador.platform.management.common.Suite;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * A holder for a user name and password combination or a pointer to use Delegated authentication.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class UserCredentials implements Serializable
{
	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String userName;
	/**
	 * With FIELD access and this field excluded, the XML element comes from the XmlElement getter
	 * as a String instead. privateKeyPassword is handled the same way.
	 */
	@XmlTransient
	private char[] password;
	/**
	 * Not mapped to XML at all: the field is transient and its getter has no XmlElement.
	 */
	@XmlTransient
	private String	credentialsAlias;
	
	private AuthenticationType authenticationType;

	private AuthenticationMethod authenticationMethod;

	private File privateKey;
	
	private String privateKeyText;

	@XmlTransient
	private char[] privateKeyPassword;

	private File publicKey;

	private String knownHosts;

	public String getCredentialsAlias() 
	{
		return credentialsAlias;
	}

	public void setCredentialsAlias(String credentialsAlias) 
	{
		this.credentialsAlias = credentialsAlias;
	}
	

	/**
	 * Every field other than the authentication type stays null.
	 */
	public UserCredentials(AuthenticationType authType)
	{
		this.authenticationType = authType;
	}

	public UserCredentials(String userName, String password)
	{
		this.userName = userName;
		setPasswordInternal(password);
		authenticationType = AuthenticationType.BASIC;
	}

    /**
     * JAXB also uses this constructor when unmarshalling. The result starts as DELEGATED unless
     * the XML carries an authenticationType.
     */
    public UserCredentials()
	{
		authenticationType = AuthenticationType.DELEGATED;
	}
	/**
	 * Get the user name for the credentials
	 * @return A user name or null if the credentials are for delegated authentication
	 */
	public String getUserName()
	{
		return userName;
	}

	/**
	 * Set the user name for the credentials
	 * @param userName The user name to be associated with the credentials
	 */
	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	/**
	 * Get the password that is associated with the credentials
	 * @return A password or null if the credentials are for delegated authentication
	 */
	@XmlElement
	public String getPassword()
	{
		if (password != null)
		{
			// Builds a new String from the char array on every call.
			return String.valueOf(password);
		}
		return null;
	}

	/**
	 * Get the private key password for Certificate authentication 
	 * @return A password or null if the credentials are not for certificate authentication
	 */
	@XmlElement
	public String getPrivateKeyPassword()
	{
		if (privateKeyPassword != null)
		{
			return String.valueOf(privateKeyPassword);
		}
		return null;
	}

	/**
	 * Set the password for the credentials
	 * @param password The password to be associated with the credentials
	 */
	public void setPassword(String password)
	{
		setPasswordInternal(password);
	}

	public void setPrivateKeyPassword(String privateKeyPassword)
	{
		// Passing null leaves any previously set private key password in place.
		if (privateKeyPassword != null)
		{
			this.privateKeyPassword = privateKeyPassword.toCharArray();
		}
	}
	
	private void setPasswordInternal(String password)
	{
		// Passing null leaves any previously set password in place, so a password cannot be
		// cleared through this method.
		if (password != null)
		{
			this.password = password.toCharArray();
		}
	}

	/**
	 * Returns the type of authentication to be used for this user
	 * @return the type of authentication to be used for this user
	 */
	public AuthenticationType getAuthenticationType()
	{
		return authenticationType;
	}

	/**
	 * sets the type of authentication to be used for this user
	 * @param authType the type of authentication
	 */
	public void setAuthenticationType(AuthenticationType authType)
	{
		this.authenticationType = authType;
	}

	/**
	 * @return authentication method, CERTIFICATE if none is set
	 */
	public AuthenticationMethod getAuthenticationMethod() 
	{
		// The CERTIFICATE default is not stored. equals and hashCode still see null, so a null
		// method and an explicit CERTIFICATE compare as unequal.
		if (authenticationMethod == null)
		{
			return AuthenticationMethod.CERTIFICATE;
		}
		else
		{
			return authenticationMethod;
		}
	}
	
	/**
	 * @param method the authentication method
	 */
	public void setAuthenticationMethod(AuthenticationMethod method)
	{
		this.authenticationMethod = method;
	}

	/**
	 * @return private key, on non-Windows systems defaulting to ~/.ssh/id_rsa
	 */
	public File getPrivateKey() 
	{
		// The default path is built on each call and never stored. On Windows, or when user.home
		// is unset, this returns null if no key was set.
		if (privateKey == null && !Suite.isWindows())
		{
			String userHome = System.getProperty("user.home");  //Unix/Linux
			if (userHome != null)
			{
				return new File(userHome, ".ssh/id_rsa");
			}
		}
		return privateKey;
	}

	/**
	 * @param privateKey the private key file
	 */
	public void setPrivateKey(File privateKey) 
	{
		this.privateKey = privateKey;
	}

	
	/**
	 * @return privateKeyText
	 */
	public String getPrivateKeyText()
	{
		return privateKeyText;
	}

	/**
	 * @param pKText the private key text
	 */
	public void setPrivateKeyText(String pKText)
	{
		this.privateKeyText = pKText;
	}

	/**
	 * @return public key
	 */
	public File getPublicKey() 
	{
		return publicKey;
	}

	/**
	 * @param publicKey the public key file
	 */
	public void setPublicKey(File publicKey) 
	{
		this.publicKey = publicKey;
	}

	/**
	 * @return known_hosts
	 */
	public String getKnownHosts() 
	{
		return knownHosts;
	}
	
	/**
	 * @param knownHosts the known hosts
	 */
	public void setKnownHosts(String knownHosts)
	{
		this.knownHosts = knownHosts;
	}
	
	
	/**
	 * Uses exactly the fields compared in equals, so equal objects always produce equal hashes.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result +
				((authenticationType == null) ? 0 : authenticationType.hashCode());
		result = prime * result +
				((authenticationMethod == null) ? 0 : authenticationMethod.hashCode());
		result = prime * result + Arrays.hashCode(password);
		result = prime * result + ((userName == null) ? 0 : userName.hashCode());
		return result;
	}

	/**
	 * Only type, method, password and userName are compared. Alias, key files, key text, known
	 * hosts and the key password are ignored.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		UserCredentials other = (UserCredentials)obj;
		if (authenticationType != other.authenticationType)
			return false;
		if (authenticationMethod != other.authenticationMethod)
			return false;
		if (!Arrays.equals(password, other.password))
			return false;
		if (userName == null)
		{
			if (other.userName != null)
				return false;
		}
		else if (!userName.equals(other.userName))
			return false;
		return true;
	}

	@Override
	public String toString()
	{
		// The password value is never printed. Any non-null password prints as "not empty",
		// including one set from an empty string.
		return "UserCredentials [authType=" +
				authenticationType + ", authMethod=" + authenticationMethod +
				", userName=" + userName +
				", password=" + ((password != null) ? "not empty" : "null or empty") + "]";
	}
}
