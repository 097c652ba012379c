package backend;

class DoctorApi {

	static void register(Backend backend) {
	}
}
