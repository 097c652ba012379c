package backend;

class CourseApi {

	static void register(Backend backend) {
	}
}
