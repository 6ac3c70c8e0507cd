/*
 * Decoded reply of the single-place request: the place, like and comment state, photo keys,
 * parameterised services and custom services. The lists may be null, so hasServices and
 * hasCustomServices treat null and empty alike. getService and hasService build on hasServices to
 * find a service by name. Each service carries name/value parameters, which getParametersHtml
 * renders as a small HTML fragment.
 */
package br.com.lanbevio.mypush.places.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlaceResponse {

	private PlaceEntity place;
	private int likes;
	private boolean liked;
	private List<PlaceComment> comments;
	private boolean commented;
	private boolean isLiking;
	private List<String> photoKeys;
	private List<ServicePlaceResponse> servicesValues;
	private List<ServiceKeywordDTO> customServices;

	public PlaceEntity getPlace() {
		return place;
	}

	public void setPlace(PlaceEntity place) {
		this.place = place;
	}

	public int getLikes() {
		return likes;
	}

	public void setLikes(int likes) {
		this.likes = likes;
	}

	public boolean isLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	public List<PlaceComment> getComments() {
		return comments;
	}

	public void setComments(List<PlaceComment> comments) {
		this.comments = comments;
	}

	public boolean isCommented() {
		return commented;
	}

	public void setCommented(boolean commented) {
		this.commented = commented;
	}

	public boolean isLiking() {
		return isLiking;
	}

	public void setLiking(boolean isLiking) {
		this.isLiking = isLiking;
	}

	public List<String> getPhotoKeys() {
		return photoKeys;
	}

	public void setPhotoKeys(List<String> photoKeys) {
		this.photoKeys = photoKeys;
	}

	public List<ServicePlaceResponse> getServicesValues() {
		return servicesValues;
	}

	public void setServicesValues(List<ServicePlaceResponse> servicesValues) {
		this.servicesValues = servicesValues;
	}

	public boolean hasServices() {
		return this.servicesValues != null && this.servicesValues.size() > 0;
	}

	public boolean hasService(String serviceName) {
		return getService(serviceName) != null;
	}

	// Case-insensitive lookup by service name
	public ServicePlaceResponse getService(String serviceName) {
		// The hasServices guard makes a null or empty list return null instead of throwing.
		if (hasServices()) {
			for (ServicePlaceResponse s : servicesValues) {
				// Locale.ROOT keeps case folding independent of the device locale, so a Turkish
				// locale, for example, cannot turn "I" into a dotless i and miss a match.
				// serviceName and every stored name must be non-null, and the first match wins.
				if (s.getName().toLowerCase(Locale.ROOT).equals(serviceName.toLowerCase(Locale.ROOT))) {
					return s;
				}
			}
		}
		return null;
	}

	public List<ServiceKeywordDTO> getCustomServices() {
		return customServices;
	}

	public boolean hasCustomServices() {
		return customServices != null && customServices.size() > 0;
	}
	
	public void setCustomServices(List<ServiceKeywordDTO> customServices) {
		this.customServices = customServices;
	}

	/**
	 * Non-static inner class, so each instance holds a reference to an enclosing PlaceResponse.
	 */
	public class ServicePlaceResponse {
		private String name;
		private List<ServiceParameterValueResult> parameters;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public List<ServiceParameterValueResult> getParameters() {
			return parameters;
		}

		public void setParameters(List<ServiceParameterValueResult> parameters) {
			this.parameters = parameters;
		}

		public boolean hasParameters() {
			return this.parameters != null && this.parameters.size() > 0;
		}

		public String getParametersHtml() {
			// No parameters, whether null or empty, yields an empty string.
			if (!hasParameters()) {
				return "";
			}

			List<String> result = new ArrayList<>();
			for (ServiceParameterValueResult p : parameters) {
				// Each parameter becomes a bold name followed by its value, and the pieces are
				// joined with line breaks. For example, (Parking, yes) and (Wi-Fi, no) give
				// "<b>Parking</b>: yes<br/><b>Wi-Fi</b>: no"; a null value prints as "null".
				result.add(String.format("<b>%s</b>: %s", p.getName(), p.getValue()));
			}
			return TextUtils.join("<br/>", result);
		}
	}

	public class ServiceParameterValueResult {
		private String name;
		private String value;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}
}
